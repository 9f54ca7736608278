/*
 * Declares the server's HTTP endpoints as a Retrofit service interface, whose implementation
 * RestHelper obtains through RetrofitFactory.getService. Almost every method is a suspend function
 * returning Response<JKRestResult<T>>, so coroutine callers get both the HTTP status and the
 * decoded result envelope. Most inputs travel as URL query parameters even on POST. Profile edits,
 * collects and uploads instead send a body the caller builds. Paged list calls share the default
 * page size held in the companion.
 */
package com.zenvatro.kschat.request

import android.os.Build

import com.zenvatro.kschat.AlwaysChatUser
import com.zenvatro.kschat.AppBanner
import com.zenvatro.kschat.AppInfo
import com.zenvatro.kschat.AppToken
import com.zenvatro.kschat.AppVersion
import com.zenvatro.kschat.CollectItemData
import com.zenvatro.kschat.DepartInfo
import com.zenvatro.kschat.EmpInfo
import com.zenvatro.kschat.FocusUserInfo
import com.zenvatro.kschat.FriendInfo
import com.zenvatro.kschat.GroupInfo
import com.zenvatro.kschat.GroupInfoDetail
import com.zenvatro.kschat.GroupReadUserListData
import com.zenvatro.kschat.HttpLoginResult
import com.zenvatro.kschat.JKRestResult
import com.zenvatro.kschat.SearchUserInfo
import com.zenvatro.kschat.SocketIpInfo
import com.zenvatro.kschat.UserInfo
import com.zenvatro.kschat.util.Rom

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface RequestMain {
    @POST("sms/getCode")
    suspend fun getSmsCode(@Query("phone") account: String): Response<JKRestResult<String>>

    @POST("login/smsin")
    suspend fun loginBySms(@Query("username") account: String, @Query("code") code: String): Response<JKRestResult<HttpLoginResult>>

    @POST("login/in")
    suspend fun login(@Query("username") account: String, @Query("password") pwd: String): Response<JKRestResult<HttpLoginResult>>

    @POST("user/logOut")
    suspend fun logout(): Response<JKRestResult<String>>

    @POST("login/getCurrentUser")
    suspend fun getUserInfoByToken(): Response<JKRestResult<UserInfo>>

    /**
     * The Kotlin names differ from the wire names here: account is sent as loginName and code as
     * msgCode.
     */
    @POST("user/changePhone")
    suspend fun changePhone(@Query("uid") uid: String, @Query("loginName") account: String, @Query("msgCode") code: String): Response<JKRestResult<String>>

    @GET("api/getNodeInfo")
    suspend fun getSocketIp(): Response<JKRestResult<SocketIpInfo>>

    /**
     * When called from Kotlin, the defaults are evaluated on each call: phoneType becomes
     * Build.MODEL and factory comes from Rom.getPhoneFactory(). The parameter deviceCode is sent
     * as phoneToken.
     */
    @POST("user/updatePhoneInfo")
    suspend fun updatePhoneToken(@Query("phoneToken") deviceCode: String, @Query("phoneType") phoneType: String = Build.MODEL
                                 , @Query("factory") factory: String = Rom.getPhoneFactory()): Response<JKRestResult<String>>

    /**
     * Two overloads share this name: this one takes no page arguments and hits friend/getList,
     * while the next one pages through friend/getPage.
     */
    @GET("friend/getList")
    suspend fun getFriends(@Query("userUid") userUid: String): Response<JKRestResult<List<FriendInfo>>>

    @GET("friend/getPage")
    suspend fun getFriends(@Query("userUid") userUid: String, @Query("page") page: Int, @Query("limit") limit: Int? = CONTANT_REQUEST_PAGE_LIMIT): Response<JKRestResult<List<FriendInfo>>>

    @GET("groupUser/getPage")
    suspend fun getGroups(@Query("userUid") userUid: String, @Query("page") page: Int, @Query("limit") limit: Int? = CONTANT_REQUEST_PAGE_LIMIT): Response<JKRestResult<List<GroupInfo>>>

    /**
     * Both searches send the searcher's id under uid and differ only in path, so how key is
     * matched is decided by the server.
     */
    @POST("friend/searchFriend")
    suspend fun queryFriends(@Query("key") key: String, @Query("uid") userUid: String): Response<JKRestResult<SearchUserInfo>>

    @POST("friend/searchFriendByUid")
    suspend fun queryFriendByUid(@Query("key") key: String, @Query("uid") userUid: String): Response<JKRestResult<SearchUserInfo>>

    /**
     * Each map entry becomes one query parameter, so the caller decides which group fields are
     * sent.
     */
    @POST("group/save")
    suspend fun modifyGroupInfo(@QueryMap param: Map<String, String>): Response<JKRestResult<GroupInfoDetail>>

    /**
     * Returns an unstarted Call, which the caller must execute or enqueue. It reads the same
     * group/getOne path as getGroupInfoDetail below.
     */
    @POST("group/getOne")
    fun getGroupDetail(@Query("uid") uid: String): Call<JKRestResult<GroupInfoDetail>>

    @POST("group/getOne")
    suspend fun getGroupInfoDetail(@Query("uid") uid: String): Response<JKRestResult<GroupInfoDetail>>

    @POST("groupChatMessage/getReadList")
    suspend fun getGroupUnReadUsers(@Query("messageUid") messageUid: String): Response<JKRestResult<GroupReadUserListData>>

    /**
     * The MultipartBody is the whole request body. file/upload returns one String, while file/asr
     * returns a list of Strings.
     */
    @POST("file/upload")
    suspend fun uploadFile(@Body file: MultipartBody): Response<JKRestResult<String>>

    @POST("file/asr")
    suspend fun uploadAudioFile(@Body file: MultipartBody): Response<JKRestResult<List<String>>>

    /**
     * userUid is sent as sendUid, and messageUids travels as one query value. The group variant
     * below uses groupUid in place of friendUid.
     */
    @POST("friendChatMessage/delMessage")
    suspend fun deleteFriendChatRecord(@Query("sendUid") userUid: String, @Query("friendUid") friendUid: String, @Query("messageUids") messageUids: String): Response<JKRestResult<String>>

    @POST("groupChatMessage/delMessage")
    suspend fun deleteGroupChatRecord(@Query("sendUid") userUid: String, @Query("groupUid") groupUid: String, @Query("messageUids") messageUids: String): Response<JKRestResult<String>>

    /**
     * These four profile calls take a prebuilt RequestBody, so the caller sets its content type
     * and encoding. Each call returns a UserInfo.
     */
    @POST("user/save")
    suspend fun modifyUserInfo(@Body body: RequestBody): Response<JKRestResult<UserInfo>>

    @POST("user/changeName")
    suspend fun modifyUserNickName(@Body body: RequestBody): Response<JKRestResult<UserInfo>>

    @POST("user/changeSign")
    suspend fun modifyUserSign(@Body body: RequestBody): Response<JKRestResult<UserInfo>>

    @POST("user/changePic")
    suspend fun modifyUserAvator(@Body body: RequestBody): Response<JKRestResult<UserInfo>>

    /**
     * The Kotlin parameter new is sent as newPassword.
     */
    @POST("user/saveNewPassword")
    suspend fun updatePassword(@Query("old") old: String, @Query("newPassword") new: String): Response<JKRestResult<UserInfo>>

    /**
     * Adding a focus is a GET that returns a FriendInfo, while removal is a POST to another path
     * that returns a String.
     */
    @GET("focus/save")
    suspend fun addFocus(@Query("userUid") userUid: String, @Query("focusUid") focusUid: String): Response<JKRestResult<FriendInfo>>

    @POST("focus/deleteFocusRelation")
    suspend fun delFocus(@Query("userUid") userUid: String, @Query("focusUid") focusUid: String): Response<JKRestResult<String>>

    @GET("focus/getPage")
    suspend fun getFocusUsers(@Query("userUid") userUid: String, @Query("page") page: Int, @Query("limit") limit: Int? = CONTANT_REQUEST_PAGE_LIMIT): Response<JKRestResult<List<FocusUserInfo>>>

    @POST("user/getUserByDeptUid")
    suspend fun getUsersByDepart(@Query("deptUid") deptUid: String, @Query("page") page: Int, @Query("limit") limit: Int? = CONTANT_REQUEST_PAGE_LIMIT): Response<JKRestResult<List<UserInfo>>>

    @POST("user/getMyDept")
    suspend fun getDeparts(@Query("userUid") userUid: String): Response<JKRestResult<List<DepartInfo>>>

    /**
     * empUid is sent under the name orgUid.
     */
    @POST("org/getDeptByOrgUid")
    suspend fun getDepartsByEmp(@Query("orgUid") empUid: String): Response<JKRestResult<List<DepartInfo>>>

    @POST("user/getMyOrg")
    suspend fun getEmps(@Query("userUid") userUid: String): Response<JKRestResult<List<EmpInfo>>>

    @POST("like/save")
    suspend fun addCollect(@Body body: RequestBody): Response<JKRestResult<String>>

    @POST("like/delete")
    suspend fun deleteCollect(@Query("uid") uid: String): Response<JKRestResult<String>>

    /**
     * With the default null, type is left out of the URL, so no type filter is sent.
     */
    @GET("like/getLike")
    suspend fun getMyCollect(@Query("type") type: Int? = null): Response<JKRestResult<List<CollectItemData>>>

    /**
     * By default this asks for five entries per page of type friend, ordered by hotCount
     * descending. The page size here is 5, not CONTANT_REQUEST_PAGE_LIMIT.
     */
    @POST("recentChat/getPage")
    suspend fun getAlwaysChatUser(@Query("receiveUid") receiveUid: String, @Query("page") page: Int
                                  , @Query("limit") limit: Int? = 5
                                  , @Query("field") field: String = "hotCount"
                                  , @Query("order") order: String = "desc"
                                  , @Query("type") type: String = "friend"
    ): Response<JKRestResult<List<AlwaysChatUser>>>

    /**
     * friendUid is sent as sendUid, and disturb is passed through as an Int.
     */
    @POST("recentChat/setDisturb")
    suspend fun setChatDisturb(@Query("sendUid") friendUid: String, @Query("userUid") userUid: String, @Query("disturb") disturb: Int, @Query("type") type: String): Response<JKRestResult<String>>

    @POST("recentChat/delChatLog")
    suspend fun deleteChatRecord(@Query("sendUid") friendUid: String, @Query("userUid") userUid: String, @Query("type") type: String): Response<JKRestResult<String>>

    /**
     * name is sent as remark.
     */
    @POST("groupUser/updateMyRemark")
    suspend fun updateNameInGroup(@Query("groupUid") groupUid: String, @Query("userUid") userUid: String, @Query("remark") name: String): Response<JKRestResult<String>>

    @GET("banner/getBannerInUse")
    suspend fun getBanner(): Response<JKRestResult<AppBanner>>

    /**
     * phoneType defaults to the literal Android, whereas updatePhoneToken defaults it to the
     * device model.
     */
    @POST("version/getLeastVersion")
    suspend fun checkVersion(@Query("phoneType") phoneType: String = "Android"): Response<JKRestResult<AppVersion>>

    @POST("file/uploadVideo")
    suspend fun uploadFileVideo(@Body file: MultipartBody): Response<JKRestResult<String>>

    @POST("applicationCentre/getList")
    suspend fun getAppInfos(): Response<JKRestResult<List<AppInfo>>>

    /**
     * The token to refresh is passed as a query parameter, and an AppToken comes back.
     */
    @POST("login/refresh")
    suspend fun refreshToken(@Query("token") token: String): Response<JKRestResult<AppToken>>

    companion object {
        // Default limit for the four paged calls: getFriends with a page argument, getGroups,
        // getFocusUsers and getUsersByDepart.
        const val CONTANT_REQUEST_PAGE_LIMIT = 20
    }
}
