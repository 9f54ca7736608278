/*
 * Adds five String properties (lonlat, locdes, filesize, imageScale and ftpname) to the fields
 * inherited from BaseSocketDto, each read and written through a plain getter and setter with no
 * checks or conversion.
 */
package com.zenvatro.kschat.socket.dto;

public class LocationDto extends BaseSocketDto {

    private String lonlat;
    private String locdes;
    /**
     * Kept as text here, while MessageDto declares filesize as a long, so copying between the two
     * needs a conversion.
     */
    private String filesize;
    private String imageScale;
    private String ftpname;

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

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getImageScale() {
        return imageScale;
    }

    public void setImageScale(String imageScale) {
        this.imageScale = imageScale;
    }

    public String getFtpname() {
        return ftpname;
    }

    public void setFtpname(String ftpname) {
        this.ftpname = ftpname;
    }
}
