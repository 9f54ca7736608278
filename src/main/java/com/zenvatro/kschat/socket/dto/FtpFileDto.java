package com.zenvatro.kschat.socket.dto;

/**
 * Payload of the file/image command (6). It uses only the fields of BaseSocketDto.
 */
public class FtpFileDto extends BaseSocketDto {
}
