package com.weltemex.health.bean;

/**
 * 健康商城商品，字段同商品信息
 */
public class HealthShopBean extends ProductInfo {
}
