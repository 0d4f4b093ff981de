package com.ellavel.entity;

/**
 * 列表库数据实体的基类
 */
public class Entity {
}
