package cn.belnelix.cxt.entity.bean

/**
 * Update:   app升级
 */
class Update
