/*
 * Stores the current page in a static field shared by all instances, then notifies every
 * registered observer.
 */
package com.melroria.nyjmall.entity;

import java.util.Observable;

public class Emitter extends Observable{

    public static int mCurrentPage = 1;

    /**
     *
     * @param currentPage 传的参数是当前page，用一个静态变量来标识，以便在与其进行通信的所有监听器中使用
     */
    public void doBusiness(int currentPage) {
        mCurrentPage = currentPage;
        // Without setChanged, notifyObservers does nothing.
        super.setChanged();
        notifyObservers();
    }

}
