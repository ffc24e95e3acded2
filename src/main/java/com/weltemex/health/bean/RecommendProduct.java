package com.weltemex.health.bean;

/**
 * 推荐商品，字段同健康商城商品
 */
public class RecommendProduct extends HealthShopBean {
}
