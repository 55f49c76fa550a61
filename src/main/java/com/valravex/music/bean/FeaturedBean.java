package com.valravex.music.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one page of a list result: three paging numbers and a list of ListBean items. Each item is
 * a flat record of a track's names in two forms, its singer and album, pricing, flags and
 * counters. Everything is set and read only through plain setters and getters. Nothing checks that
 * pageNum, pageSize and total agree, or that the list's size fits pageSize. Both classes implement
 * Serializable so that a FeaturedBean and its items can pass through Java serialization together.
 * toString prints every field, with each item printed through its own toString.
 */
public class FeaturedBean implements Serializable {

    /**
     * These three int fields default to 0 when no setter is called, so a value of 0 can mean
     * either unset or an empty result.
     */
    private int pageSize;
    private int total;
    private int pageNum;
    /**
     * Stays null until setList is called. getList then returns null, and toString prints
     * list=null.
     */
    private List<ListBean> list;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * bean.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // The list is printed through List.toString, which calls ListBean.toString on each
        // element, so one call can produce a long string for a full page.
        return "FeaturedBean{" +
                "pageSize=" + pageSize +
                ", total=" + total +
                ", pageNum=" + pageNum +
                ", list=" + list +
                '}';
    }

    /**
     * Static nested, so an item can be created without an outer FeaturedBean. It has to stay
     * Serializable, because serializing a FeaturedBean also serializes every element of list, and
     * a non-serializable element makes writeObject throw NotSerializableException.
     */
    public static class ListBean implements Serializable {

        /**
         * id and albumId are ints here while singerId is a String. DownloadBean_ stores both
         * albumId and singerId as String, so copying an item's albumId into that entity needs a
         * conversion.
         */
        private int id;
        private String img;
        private int playNum;
        private String name;
        private String nameZw;
        private String singerName;
        private String singerNameZw;
        private int type;
        private String music;
        private int buyNum;
        private int albumId;
        /**
         * The Object-typed fields (albumPrice, lrcZw, the record fields, price and mvId) accept
         * any value. Readers must check the runtime type before casting. Anything held in them
         * must itself be Serializable, or serializing the enclosing bean fails.
         */
        private Object albumPrice;
        private String albumName;
        private String albumNameZw;
        private String lrc;
        private Object lrcZw;
        private String singerId;
        /**
         * An int here but a long in DownloadBean_, so copying this value into that entity only
         * widens it.
         */
        private int time;
        private Object recordId;
        private Object recordType;
        private Object recordName;
        private Object recordNameZw;
        /**
         * An int here, so a missing count reads as 0, whereas DownloadBean_ declares musicNum as a
         * nullable Integer.
         */
        private int musicNum;
        /**
         * An int here that reads as 0 when unset, whereas DownloadBean_ declares priceType as a
         * nullable Integer.
         */
        private int priceType;
        private Object price;
        private int mv;
        private int commentNum;
        private Object mvId;
        private int isCd;
        /**
         * isCd and isPrecious are ints, not booleans, so this class places no limit on the values
         * they hold.
         */
        private int isPrecious;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getPlayNum() {
            return playNum;
        }

        public void setPlayNum(int playNum) {
            this.playNum = playNum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNameZw() {
            return nameZw;
        }

        public void setNameZw(String nameZw) {
            this.nameZw = nameZw;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }

        public String getSingerNameZw() {
            return singerNameZw;
        }

        public void setSingerNameZw(String singerNameZw) {
            this.singerNameZw = singerNameZw;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMusic() {
            return music;
        }

        public void setMusic(String music) {
            this.music = music;
        }

        public int getBuyNum() {
            return buyNum;
        }

        public void setBuyNum(int buyNum) {
            this.buyNum = buyNum;
        }

        public int getAlbumId() {
            return albumId;
        }

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public Object getAlbumPrice() {
            return albumPrice;
        }

        public void setAlbumPrice(Object albumPrice) {
            this.albumPrice = albumPrice;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public String getAlbumNameZw() {
            return albumNameZw;
        }

        public void setAlbumNameZw(String albumNameZw) {
            this.albumNameZw = albumNameZw;
        }

        public String getLrc() {
            return lrc;
        }

        public void setLrc(String lrc) {
            this.lrc = lrc;
        }

        public Object getLrcZw() {
            return lrcZw;
        }

        public void setLrcZw(Object lrcZw) {
            this.lrcZw = lrcZw;
        }

        public String getSingerId() {
            return singerId;
        }

        public void setSingerId(String singerId) {
            this.singerId = singerId;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public Object getRecordId() {
            return recordId;
        }

        public void setRecordId(Object recordId) {
            this.recordId = recordId;
        }

        public Object getRecordType() {
            return recordType;
        }

        public void setRecordType(Object recordType) {
            this.recordType = recordType;
        }

        public Object getRecordName() {
            return recordName;
        }

        public void setRecordName(Object recordName) {
            this.recordName = recordName;
        }

        public Object getRecordNameZw() {
            return recordNameZw;
        }

        public void setRecordNameZw(Object recordNameZw) {
            this.recordNameZw = recordNameZw;
        }

        public int getMusicNum() {
            return musicNum;
        }

        public void setMusicNum(int musicNum) {
            this.musicNum = musicNum;
        }

        public int getPriceType() {
            return priceType;
        }

        public void setPriceType(int priceType) {
            this.priceType = priceType;
        }

        public Object getPrice() {
            return price;
        }

        public void setPrice(Object price) {
            this.price = price;
        }

        public int getMv() {
            return mv;
        }

        public void setMv(int mv) {
            this.mv = mv;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public Object getMvId() {
            return mvId;
        }

        public void setMvId(Object mvId) {
            this.mvId = mvId;
        }

        public int getIsCd() {
            return isCd;
        }

        public void setIsCd(int isCd) {
            this.isCd = isCd;
        }

        public int getIsPrecious() {
            return isPrecious;
        }

        public void setIsPrecious(int isPrecious) {
            this.isPrecious = isPrecious;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and other fields are not, so a null
            // String prints as 'null' while a null Object field prints as null.
            return "ListBean{" +
                    "id=" + id +
                    ", img='" + img + '\'' +
                    ", playNum=" + playNum +
                    ", name='" + name + '\'' +
                    ", nameZw='" + nameZw + '\'' +
                    ", singerName='" + singerName + '\'' +
                    ", singerNameZw='" + singerNameZw + '\'' +
                    ", type=" + type +
                    ", music='" + music + '\'' +
                    ", buyNum=" + buyNum +
                    ", albumId=" + albumId +
                    ", albumPrice=" + albumPrice +
                    ", albumName='" + albumName + '\'' +
                    ", albumNameZw='" + albumNameZw + '\'' +
                    ", lrc='" + lrc + '\'' +
                    ", lrcZw=" + lrcZw +
                    ", singerId='" + singerId + '\'' +
                    ", time=" + time +
                    ", recordId=" + recordId +
                    ", recordType=" + recordType +
                    ", recordName=" + recordName +
                    ", recordNameZw=" + recordNameZw +
                    ", musicNum=" + musicNum +
                    ", priceType=" + priceType +
                    ", price=" + price +
                    ", mv=" + mv +
                    ", commentNum=" + commentNum +
                    ", mvId=" + mvId +
                    ", isCd=" + isCd +
                    ", isPrecious=" + isPrecious +
                    '}';
        }
    }
}
