/*
 * Stores and reads user records through the "baseuser" mapping namespace, with the same shape as
 * the organisation DAO. Creation assigns an id from SEQ_BASE before inserting and returns the
 * model. Finders run the list statements with a model or map as criteria, optionally paged. It
 * also runs role-joined user queries, and looks up a user's menu privileges and system codes by
 * user id through map parameters keyed "userId".
 */
package com.dalvonor.skeye.base.dao;

import com.dalvonor.inf.ibatis.BaseDao;
import com.dalvonor.inf.ibatis.PageInfo;
import com.dalvonor.skeye.base.model.Privilege;
import com.dalvonor.skeye.base.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao extends BaseDao {
    public User createUser(User model) {
        model.setId(super.getSequence("SEQ_BASE"));
		dao.insert("baseuser.insertBaseuser", model);
		return model;
	}

	public void deleteUser(Object id){
		dao.delete("baseuser.deleteBaseuser", id);
	}

	public void updateUser(User model) {
		dao.update("baseuser.updateBaseuser", model);
	}
	public List<User> queryUserByModel(User model) {
		return dao.queryForList("baseuser.queryModelBaseuser",model);
	}
	
	public List<User> queryUserByModelPage(User model, PageInfo page) {
		return dao.queryForList("baseuser.queryModelBaseuser",model,page);
	}
	
	public List<User> queryUserByMap(Map map){
	    return dao.queryForList("baseuser.queryMapBaseuser", map);
	}
	
	public List<User> queryUserByMapPage(Map map, PageInfo page){
	    return dao.queryForList("baseuser.queryMapBaseuser", map,page);
	}
	
	/**
	 * The paged and unpaged role queries share the statement "baseuser.queryMapBaseuserRole"; only
	 * the PageInfo argument differs.
	 */
	public List<User> queryUserRoleByMapPage(Map map, PageInfo page) {
        return dao.queryForList("baseuser.queryMapBaseuserRole", map,page);
    }
	/**
	 * Rows come back as raw maps rather than User objects, so callers read the columns by key.
	 */
	public List<Map> queryMapBaseroleUserNoPage(Map map, PageInfo page) {
		return dao.queryForList("baseuser.queryMapBaseroleUserNo", map,page);
	}
	
	public List<User> queryUserRoleByMap(Map map) {
        return dao.queryForList("baseuser.queryMapBaseuserRole", map);
    }
	
	public User findUserByModel(User model){
		return (User)dao.queryForObject("baseuser.queryModelBaseuser",model);
	}
	
	public User findUserByMap(Map map){
	    return (User)dao.queryForObject("baseuser.queryMapBaseuser", map);
	}
	/**
	 * Equivalent to findUserByMap with a map holding only "id".
	 */
	public User findUserById(Object id){
        Map map = new HashMap();
        map.put("id", id);
        return (User)dao.queryForObject("baseuser.queryMapBaseuser", map);
    }
	
	/**
	 * This statement is in the "base" namespace, not "baseuser", and receives the user id under
	 * the key "userId".
	 */
	public List<Privilege> queryUserMenuList(String userId){
	    Map map = new HashMap();
	    map.put("userId", userId);
        return dao.queryForList("base.queryMyUserMenu", map);
    }
	/**
	 * 获取用户所属系统编码
	 */
	public List<String> getUserSystemCode(Object userId){
	    Map map = new HashMap();
        map.put("userId", userId);
        return dao.queryForList("baseuser.getUserSystem", map);
	}

}
