/*
 * Holds the observable contact data for the friends, departments, groups and friend-request
 * screens, and starts the requests that fill it. Each public loader method launches a coroutine in
 * viewModelScope and hands this view model, or the coroutine scope, to a loader or a RestHelper
 * call. Paging for users, friends and groups uses page counters whose setters fire the request
 * themselves, so changing the page is what triggers a load. Most calls need MyApp.userInfo?.uid
 * and do nothing when it is null.
 */
package com.zenvatro.kschat.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvatro.kschat.AlwaysChatUser
import com.zenvatro.kschat.DepartInfo
import com.zenvatro.kschat.EmpInfo
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.GroupInfo
import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.MyApp
import com.zenvatro.kschat.SearchUserInfo
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.request.RestHelper
import com.zenvatro.kschat.socket.orm.entity.FriendRegist
import com.zenvatro.kschat.util.CharacterParser
import com.zenvatro.kschat.util.PinyinComparator
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FriendsViewModel : BaseViewModel(), RestHelper {

    val myEmps by lazy {
        MutableLiveData<List<EmpInfo>>()
    }

    val myDeparts by lazy {
        MutableLiveData<List<DepartInfo>>()
    }

    val searchUserInfos by lazy { MutableLiveData<SearchUserInfo>() }

    val groupDetailUser by lazy { MutableLiveData<GroupInfoDetail>() }

    val alwaysChatUser by lazy { MutableLiveData<List<AlwaysChatUser>>() }

    val friendRegists by lazy { MutableLiveData<List<FriendRegist>>() }

    val unReadFriendRegist by lazy {
        MutableLiveData<List<FriendRegist>>()
    }

    private val characterParser by lazy { CharacterParser.getInstance() }

    private val pinyinComparator by lazy { PinyinComparator() }

    /**
     * Read by the usersPage setter, so set this before changing the page or the request goes to
     * the previous department.
     */
    var usersRequestDepartId = ""

    val usersList by lazy { MutableLiveData<List<UserInfo>>() }

    /**
     * Upper bound for nextPageUsersRequest. Once usersPage reaches it, further next-page calls
     * send no request.
     */
    var usersAllPage = 1

    var usersPage = 1
        set(value) {
            field = value
            getUsersByDepart(usersRequestDepartId, usersPage)
        }

    fun nextPageUsersRequest() {
        // Example: with usersAllPage = 3 and usersPage = 3, the check fails, the setter is not
        // reached and nothing is requested.
        if (usersPage < usersAllPage) {
            usersPage ++
        }
    }

    fun firstPageUsersRequest() {
        // Goes through the setter, so this is also how a refresh of the first page is triggered.
        usersPage = 1
    }

    val friendsList = MutableLiveData<List<FriendInfo>>()

    var friendAllPage = 1

    var friendPage = 1
        set(value) {
            field = value
            getFriends(value)
        }

    fun nextPageFriendRequest() {
        if (friendPage < friendAllPage) {
            friendPage ++
        }
    }

    fun firstPageFriendRequest() {
        friendPage = 1
    }

    //一次性拿出所有数据
    fun getAllFriendsRequest() {
        // Uses -1 as the page value and sends it through the friendPage setter.
        this.friendPage = -1
    }

    val groupsList = MutableLiveData<List<GroupInfo>>()
    var groupsAllPage = 1

    var groupsPage = 1
        set(value) {
            field = value
            getGroups(value)
        }

    fun nextPageGroupsRequest() {
        if (groupsPage < groupsAllPage) {
            groupsPage ++
        }
    }

    fun firstPageGroupsRequest() {
        groupsPage = 1
    }


    fun sortFriendByABC(list: MutableList<FriendInfo>) {
        // Sorts the caller's list in place, so any list already shown must be resubmitted to see
        // the new order.
        Collections.sort(list, pinyinComparator)
    }

    /**
     * 获得拼音首字母，没有则返回#
     */
    fun getSortLetter(name: String?): String? {
        // Stays "#" unless the first character of the spelling, uppercased, is an ASCII letter. A
        // spelling starting with "k" gives "K", and one starting with a digit gives "#".
        var letter = "#"
        if (name == null) {
            return "#"
        }
        val pinyin: String? = characterParser.getSelling(name)
        // A null or empty spelling skips the check, so the result is "#".
        if (pinyin != null && pinyin.isNotEmpty()) {
            val sortStr = pinyin.substring(0, 1).uppercase(Locale.CHINESE)
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]".toRegex())) {
                letter = sortStr.uppercase(Locale.CHINESE)
            }
        }
        return letter
    }



    fun getFriends(page : Int) {
        // Without a logged-in uid, no coroutine is launched and no error is reported.
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch {
                getFriends(this, uid, page)
            }
        }
    }

    fun getMyEmps() {
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch {
                MyEmpsLoader(this@FriendsViewModel, uid)(this)
            }
        }
    }

    fun getMyDeparts() {
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch {
                MyDepartsLoader(this@FriendsViewModel, uid)(this)
            }
        }
    }

    fun getDepartsByEmp(empId : String) {
        viewModelScope.launch {
            getDepartsByEmp(this, empId)
        }
    }

    fun getUsersByDepart(departId : String, page:Int) {
        viewModelScope.launch {
            loadUsersByDepart(this@FriendsViewModel, departId, page)
        }
    }

    /**
     * 搜索好友
     */
    fun queryFriend(key : String) {
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch {
                loadFriendSearch(this@FriendsViewModel, uid, key)
            }
        }
    }

    /**
     * 通过id查找好友
     */
    fun queryFriendByUid(uid : String) {
        MyApp.userInfo?.uid?.let { myUid ->
            viewModelScope.launch {
                loadFriendByUid(this@FriendsViewModel, myUid, uid)
            }
        }
    }

    /**
     * 获取群列表
     */
    fun getGroups(page: Int) {
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch {
                GroupsLoader(this@FriendsViewModel, uid, page)(this)
            }
        }
    }



    /**
     * 根据id查找群成员
     */
    fun getGroupInfoDetail(uid : String) {
        viewModelScope.launch {
            GroupInfoDetailLoader(this@FriendsViewModel, uid)(this)
        }
    }

    /**
     * 获取常用联系人
     */
    fun getAlwaysContact(page: Int) {
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch {
                getAlwaysContact(this, uid, page)
            }
        }
    }

    /**
     * 加载所有的好友添加请求
     */
    fun getAllFriendRegists() {
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                getAllFriendRegists(uid)
            }
        }
    }

    /**
     * 删除好友添加请求
     */
    fun deleteFriendRegist(friendUid: String) {
        MyApp.userInfo?.uid?.let { uid ->
            viewModelScope.launch(Dispatchers.IO) {
                // A null chatDB skips the delete silently. The friendRegists and
                // unReadFriendRegist data are not reloaded here.
                MyApp.chatDB?.friendRegistDao()?.deleteFriendRegist(
                    friendUid, uid
                )
            }
        }
    }

    /**
     * 拿到未读的好友添加请求列表
     */
    fun getUnReadFriendRegist() {
        // Unlike most loaders here, this runs without checking for a logged-in uid.
        viewModelScope.launch(Dispatchers.IO) {
            loadUnReadFriendRegist(this@FriendsViewModel)
        }
    }

}
