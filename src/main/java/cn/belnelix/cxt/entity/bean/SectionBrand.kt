/*
 * Brands under a section label; the list defaults to an empty mutable list so brands can be
 * appended later.
 */
package cn.belnelix.cxt.entity.bean

data class SectionBrand(val section: String, val list: MutableList<Brand> = mutableListOf())
