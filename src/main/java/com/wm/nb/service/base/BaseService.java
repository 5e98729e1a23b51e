package com.wm.nb.service.base;

import com.wm.nb.domain.common.Page;

import java.io.Serializable;
import java.util.List;

/**
 * 基础服务类
 *
 */
public interface BaseService<T, KEY extends Serializable> {
    
    /**     
    * @Title: insertEntry
    * @Description: 新增
    * @param po 
    */
    public int insertEntry(T... po);
    
    /**
     * 
    * @Title: insertEntryCreateId
    * @Description: 单条新增
    * @param po
     */
    public int insertEntryCreateId(T po);
    
    /**     
    * @Title: deleteByKey
    * @Description: 删除所有主键对应的数据
    * @param keys 可以是单主键，也可以是联合主键
    */
    public int deleteByKey(KEY... keys);
    
    /**     
    * @Title: deleteByCondtion
    * @Description: 根据条件删除记录
    * @param   po
    */
    public int deleteByCondtion(T po);
    
    /**     
    * @Title: updateByKey
    * @Description: 根据主键修改，其中就主键不应作为更改值
    * @param po 对象
    */
    public int updateByKey(T po);
    
    /**
     * 
    * @Title: saveOrUpdate
    * @Description: 保存或修改
    * @param po
     */
    public int saveOrUpdate(T po);
    
    /**     
    * @Title: selectEntry
    * @Description: 根据主键查询记录
    * @param   key   可以是单主键，也可以是联合主键
    * @return T    返回类型     
    */
    public T selectEntry(KEY key);
    
    /**     
    * @Title: selectEntryList
    * @Description: 根据主键列表查询记录
    * @param  keys 可以是单主键，也可以是联合主键
    * @return List<T>    返回类型     
    */
    public List<T> selectEntryList(KEY... keys);
    
    /**     
    * @Title: selectEntryList
    * @Description: 根据查询条件获取记录
    * @param   po
    * @return List<T>    返回类型     
    */
    public List<T> selectEntryList(T po);
    
    /**     
    * @Title: selectPage
    * @Description: 根据查询条件获取记录
    * @param po
    * @param   page  分页参数
    * @return Page<T>    返回类型     
    */
    public Page<T> selectPage(T po, Page<T> page);
    
}
