/*
 * Keeps history entries in an ObjectBox box, one record per name. put ignores a name that is
 * already stored, queryAll returns the ten records with the highest ids, and removeAll deletes
 * every record.
 */
package com.valravex.music.db

import com.valravex.music.MyApp
import com.valravex.music.bean.HistoryBean
import com.valravex.music.bean.HistoryBean_
import io.objectbox.Box
import io.objectbox.query.Query

object DBHistoryUtils {
    private var historyBox: Box<HistoryBean>
    private lateinit var historyQuery: Query<HistoryBean>

    init {
        historyBox = MyApp.boxStore.boxFor(HistoryBean::class.java)
    }

    /**
     * 新增历史
     */
    fun put(historyBean: HistoryBean?) {
        // A repeated name leaves the earlier record untouched, so it does not move up in queryAll.
        if (isExist(historyBean?.name)) return
        historyBox.put(historyBean)
    }
    /**
     * 删除历史
     */
    fun remove(historyBean: HistoryBean?) {
        historyBox.remove(historyBean)
    }

    fun remove(id: Long) {
        historyBox.remove(id)
    }

    fun removeAll(){
        historyQuery = historyBox.query().orderDesc(HistoryBean_.id).build()
        historyQuery.remove()
    }

    /**
     * 是否在数据库中
     */
    fun isExist(name: String?):Boolean{
        historyQuery = historyBox.query().equal(HistoryBean_.name,name).build()
        val query = historyQuery.find()
        return query.isNotEmpty()
    }

    /**
     * 查询所有的历史
     */
    fun queryAll(): List<HistoryBean> {
        historyQuery = historyBox.query().orderDesc(HistoryBean_.id).build()
        // Offset 0 and limit 10 cap the list at ten records, highest ids first.
        val query = historyQuery.find(0,10)
        return query
    }
}
