package com.zenvatro.kschat.socket.dto;

/**
 * Payload of the video command (11). It uses only the fields of BaseSocketDto.
 */
public class VideoDto extends BaseSocketDto {
}
