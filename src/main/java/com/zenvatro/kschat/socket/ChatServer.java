/*
 * Contract for a chat connection. It covers connecting and disconnecting, login, and sending text,
 * image, location and video messages. It also covers friend and group management, read receipts,
 * do-not-disturb flags and receipt acknowledgements. Many operations take a raw Map whose keys are
 * defined by the implementations, not by this interface.
 */
package com.zenvatro.kschat.socket;

import com.zenvatro.kschat.AddFriendData;
import com.zenvatro.kschat.LoginReqInfo;
import com.zenvatro.kschat.ReplyAddFriendData;
import com.zenvatro.kschat.socket.dto.FtpFileDto;
import com.zenvatro.kschat.socket.dto.LocationDto;
import com.zenvatro.kschat.socket.dto.MessageDto;
import com.zenvatro.kschat.socket.dto.ReceiveOKDto;
import com.zenvatro.kschat.socket.dto.VideoDto;

import java.util.Map;

public interface ChatServer {
	public void connect();
	public void disConnect();
	public void finalDisconnect();
	public boolean isNeedConnect();
	
	public void login(LoginReqInfo login);
	
	
	/**
	 * isGroup sends the message as a group message (command 24) instead of a single-chat one (7).
	 */
	public void sendMsg(MessageDto dto,boolean isGroup);
	public void callBackFriendMsg(Map map);
	public void callBackGroupMsg(Map map);
	
	public void getUnLineMsg(String userId);
	
	public void addFriend(AddFriendData dto);
	
	public void replyAddFriend(ReplyAddFriendData dto);
	
	public void sendLocationMsg(LocationDto dto);
	public void sendImageMsg(FtpFileDto dto,boolean isGroup);
	public void sendVideoMsg(VideoDto dto);
	
	/**
	 * Deprecated, so any call to it raises a compiler deprecation warning.
	 */
	@Deprecated
	public void sendKeepAlive();
	
	public void createGroup(Map map);
	
	public void addGroupUsers(Map map);
	public void sendChangeGrouperMsg(Map map);
	public void delGroup(Map map);
	public void delFriend(Map map);
	

	public void sendReadPersonMsg(Map map);
	public void sendReadGroupMsg(Map map);
	
	public void notifyGroupUsersModifyRemark(Map map);
	
	/**
	 * isDisturb applies to a single user here and to a single group in sendDisturbGroup.
	 */
	public void sendDisturbPerson(String userId,boolean isDisturb);
	public void sendDisturbGroup(String groupId,boolean isDisturb);
	
	public void sendReceiveCommand(ReceiveOKDto dto);
}
