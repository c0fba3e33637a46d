/*
 * Carries one avatar file path in a single filename field.
 */
package com.melroria.nyjmall.entity;

public class UserHead {

    /**
     * 文件地址名称	 	key:filename	  	 文件路径名称，头像地址由基础URL地址加上文件路径名称组成
     */

    public String filename;

}
