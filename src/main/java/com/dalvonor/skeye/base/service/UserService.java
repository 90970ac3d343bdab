package com.dalvonor.skeye.base.service;

import com.dalvonor.inf.ibatis.PageInfo;
import com.dalvonor.rm.skeye.enumdata.SystemEnum;
import com.dalvonor.skeye.base.dao.UserDao;
import com.dalvonor.skeye.base.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User records service. Most methods hand off to userDao, which must be set through setUserDao
 * first.
 */
public class UserService {

	private UserDao userDao;

	/**
	 * create user object
	 * 
	 * @param model
	 *            user object
	 * @return new user object, contains informed id
	 */
	public User createUser(User model) {
		return userDao.createUser(model);
	}

	/**
	 * delete user object by informed id
	 * 
	 * @param id
	 *            user id
	 */
	public void deleteUser(Object id) {
		userDao.deleteUser(id);
	}

	public void deleteUserByIds(List<Long> ids) {
		// A null list deletes nothing. Each id goes through deleteUser, one at a time.
		if (ids == null)
			return;
		for (Long id : ids) {
			deleteUser(id);
		}
	}

	public void updateUser(User model) {
		userDao.updateUser(model);
	}

	public List<User> queryUserByModel(User model) {
		return userDao.queryUserByModel(model);
	}

	public List<User> queryUserByModelPage(User model, PageInfo page) {
		return userDao.queryUserByModelPage(model, page);
	}

	public List<User> queryUserByMap(Map map) {
		return userDao.queryUserByMap(map);
	}


	public List<User> queryUserByMapPage(Map map, PageInfo page) {
		return userDao.queryUserByMapPage(map, page);
	}

	public List<User> queryUserRoleByMapPage(Map map, PageInfo page) {
		return userDao.queryUserRoleByMapPage(map, page);
	}

	/**
	 * Each row is a map of one role's columns.
	 */
	public List<Map> queryMapBaseroleUserNoPage(Map map, PageInfo page) {
		return userDao.queryMapBaseroleUserNoPage(map, page);
	}

	public List<User> queryUserRoleByMap(Map map) {
		return userDao.queryUserRoleByMap(map);
	}

	/**
	 * get user object
	 * 
	 * @return matched user object
	 */
	public User findUserByModel(User model) {
		return userDao.findUserByModel(model);
	}

	/**
	 * get user object by userCode
	 * 
	 * @return matched user object
	 */
	public User findUserByUserCode(String userCode) {
		// Only userCode is used as a criterion.
		Map map = new HashMap();
		map.put("userCode", userCode);
		return userDao.findUserByMap(map);

	}
	/**
	 * get user object
	 * 
	 * @return matched user object
	 */
	public User findUserByMap(Map map) {
		return userDao.findUserByMap(map);
	}

	/**
	 * get user object by id
	 * 
	 * @return matched user object
	 */
	public User findUserById(Object id) {

		return userDao.findUserById(id);

	}

	public void setUserDao(UserDao dao) {
		userDao = dao;
	}
	/**
	 * @Description: 根据用户ID获取用户系统编码
	 * @param userId
	 * @return List<SystemEnum>
	 */
	public List<SystemEnum> getUserSystem(Object userId) {

		// One entry per code, in order, holding whatever systemEnumMap.get returns for that code.
		List<String> lt = userDao.getUserSystemCode(userId);
		List<SystemEnum> ltSE = new ArrayList<SystemEnum>();
		for (String code : lt) {
			ltSE.add(SystemEnum.systemEnumMap.get(code));
		}
		return ltSE;
	}

	// 初始化user到map
	public Map<String, String> initUserMap() {
		Map<String, String> userMap = new HashMap<String, String>();
		Map map = new HashMap();
		// orgId is passed as an empty string. The result maps the id string to userName, and a
		// repeated id keeps the last name.
		map.put("orgId", "");
		List<User> list = queryUserByMap(map);
		for (User user : list) {
			userMap.put(user.getId().toString(), user.getUserName());
		}
		return userMap;
	}
}
