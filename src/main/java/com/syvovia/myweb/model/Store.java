/*
 * Describes one store through public fields that also have plain getters and setters. Callers can
 * use either the fields or the accessors: both read and write the same values, and no setter
 * checks or converts its input. id, points and totsize are ints and score is a double, so all four
 * read as zero until assigned. toString prints every field except aimlink.
 */
package com.syvovia.myweb.model;

public class Store{
	/**
	 * The only field left out of toString, so log output built from it never shows this link.
	 */
	public String aimlink;
	public String biglogname;
	public String cashback;
	public String cashtxt;
	public int id;
	public String logoname;
	public int points;
	public String redUrl;
	public double score;
	public String siteName;
	public String startword;
	public int totsize;
	public String unit;
	public String getAimlink() {
		return aimlink;
	}
	public void setAimlink(String aimlink) {
		this.aimlink = aimlink;
	}
	public String getBiglogname() {
		return biglogname;
	}
	public void setBiglogname(String biglogname) {
		this.biglogname = biglogname;
	}
	public String getCashback() {
		return cashback;
	}
	public void setCashback(String cashback) {
		this.cashback = cashback;
	}
	public String getCashtxt() {
		return cashtxt;
	}
	public void setCashtxt(String cashtxt) {
		this.cashtxt = cashtxt;
	}
	/**
	 * Returns an int id, whereas most other models here keep their ids as Strings; convert the
	 * value when matching across them.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLogoname() {
		return logoname;
	}
	public void setLogoname(String logoname) {
		this.logoname = logoname;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public String getRedUrl() {
		return redUrl;
	}
	public void setRedUrl(String redUrl) {
		this.redUrl = redUrl;
	}
	/**
	 * Returns the raw double with no rounding; any formatting for display happens elsewhere.
	 */
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getStartword() {
		return startword;
	}
	public void setStartword(String startword) {
		this.startword = startword;
	}
	public int getTotsize() {
		return totsize;
	}
	public void setTotsize(int totsize) {
		this.totsize = totsize;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	@Override
	public String toString() {
		return "Store [biglogname=" + biglogname + ", cashback=" + cashback
				+ ", cashtxt=" + cashtxt + ", id=" + id + ", logoname="
				+ logoname + ", points=" + points + ", redUrl=" + redUrl
				+ ", score=" + score + ", siteName=" + siteName
				+ ", startword=" + startword + ", totsize=" + totsize
				+ ", unit=" + unit + "]";
	}
	
}
