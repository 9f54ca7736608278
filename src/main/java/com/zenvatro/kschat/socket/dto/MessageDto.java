/*
 * Extends BaseSocketDto with eight properties, each read and written through a plain getter and
 * setter that stores the value as given, without checks.
 */
package com.zenvatro.kschat.socket.dto;

public class MessageDto extends BaseSocketDto {

    private String ftpname;
    private String realname;
    /**
     * A long field reads as 0 when never set, so an unset size looks the same as a size of zero.
     */
    private long filesize;
    private String imageScale;
    private String thumName;

    /**
     * These match the same-named String fields in LocationDto.
     */
    private String lonlat;
    private String locdes;

    /**
     * An int that reads as 0 until it is set.
     */
    private int unReadUserCnt;

    public String getFtpname() {
        return ftpname;
    }

    public void setFtpname(String ftpname) {
        this.ftpname = ftpname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getImageScale() {
        return imageScale;
    }

    public void setImageScale(String imageScale) {
        this.imageScale = imageScale;
    }

    public String getThumName() {
        return thumName;
    }

    public void setThumName(String thumName) {
        this.thumName = thumName;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    public String getLocdes() {
        return locdes;
    }

    public void setLocdes(String locdes) {
        this.locdes = locdes;
    }

    public int getUnReadUserCnt() {
        return unReadUserCnt;
    }

    public void setUnReadUserCnt(int unReadUserCnt) {
        this.unReadUserCnt = unReadUserCnt;
    }
}
