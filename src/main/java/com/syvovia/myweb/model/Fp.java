/*
 * Header ad entry of name, link and picture.
 */
package com.syvovia.myweb.model;

/**
 * 头部广告实体类
 */
public class Fp {
    public String name;
    public String link;
    public String picture;
}
