package com.weltemex.health.common;

/**
 * Both id and url are passed through from the clicked item unchanged.
 */
public interface MapBtnListener {
    /**
     * 点击跳转
     *
     * @param id
     * @param url
     */
    void onclick(String id, String url);
}
