/*
 * Stores equalizer settings in an ObjectBox box with one record per mode. put reuses the id of any
 * record with the same mode, so saving a mode again replaces that record. isExist, query and
 * queryAll read records back.
 */
package com.valravex.music.db

import com.valravex.music.MyApp
import com.valravex.music.bean.EqualizerBean
import com.valravex.music.bean.EqualizerBean_
import io.objectbox.Box
import io.objectbox.query.Query

/**
 * 均衡器数据库
 */

object DBEqualizerUtils {
    private var equalizerBox: Box<EqualizerBean> = MyApp.boxStore.boxFor(EqualizerBean::class.java)
    private lateinit var equalizerQuery: Query<EqualizerBean>


    /**
     * 新增均衡器
     */
    fun put(equalizerBean: EqualizerBean?) {
        // A null mode is looked up as 0.
        val bean = isExist(equalizerBean?.mode)
        if (bean!=null && equalizerBean!=null){
            // Copying the stored id onto the incoming bean makes the put below update that record
            // rather than add a second one for the same mode.
            equalizerBean.id = bean.id
        }
        equalizerBox.put(equalizerBean)
    }

    /**
     * 删除均衡器
     */
    fun remove(equalizerBean: EqualizerBean?) {
        equalizerBox.remove(equalizerBean)
    }

    fun remove(id: Long) {
        equalizerBox.remove(id)
    }


    /**
     * 是否在数据库中
     */
    fun isExist(mode: Long?): EqualizerBean? {
        equalizerQuery = equalizerBox.query().equal(EqualizerBean_.mode, mode?:0).build()
        return equalizerQuery.findFirst()
    }

    /**
     * 根据 mode 查询均衡器
     */
    fun query(mode: Long): EqualizerBean? {
        equalizerQuery = equalizerBox.query().equal(EqualizerBean_.mode, mode).build()
        return equalizerQuery.findFirst()
    }

    /**
     * 查询所有的均衡器
     */
    fun queryAll(): List<EqualizerBean> {
        equalizerQuery = equalizerBox.query().build()
        return equalizerQuery.find()
    }

}
