/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.welnolor.shark.bean;

public class LoginTestBean {
}
