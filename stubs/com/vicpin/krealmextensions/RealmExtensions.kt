// Stand-in for krealmextensions' query helpers on a model instance, not served here; the io.realm
// stand-in answers them.
package com.vicpin.krealmextensions

import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

fun <T : RealmObject> T.queryAll(): List<T> = RealmQuery(javaClass).findAll()

fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> = RealmQuery(javaClass).apply(query).findAll()

fun <T : RealmObject> T.querySorted(fieldName: String, order: Sort): List<T> =
        RealmQuery(javaClass).findAllSorted(fieldName, order)
