/*
 * Works as an SSO visit filter that replaces a validated token's identity with this system's own
 * user, unless the token's otherInfo2 is "skeye-only". The local user is looked up by intraUserId
 * through UserDao and cached in the HTTP session under "userIn" plus the incoming user id. Later
 * visits in the same session then skip the database. setUserDao must be called before the first
 * visit.
 */
package com.dalvonor.skeye.base.filter;

import com.dalvonor.golden.inf.sso.filter.IVisitFilter;
import com.dalvonor.golden.inf.sso.mdp.dto.ValidateTokenResponseDto;
import com.dalvonor.skeye.base.dao.UserDao;
import com.dalvonor.skeye.base.model.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 如果otherInfo2不是skeye-only，则将统一身份认证用户转换为天眼系统的用户
 */
public class IntraUserConvertor implements IVisitFilter {
	private UserDao userDao;
	@Override
	public void onVisitProcess(ValidateTokenResponseDto info, HttpServletRequest req,
			HttpServletResponse resp) {
		if (info == null)
			return;
		if ("skeye-only".equals(info.getOtherInfo2())) {

		} else {
			User user = (User) req.getSession().getAttribute("userIn" + info.getUserId());
			if(user == null){
				Map<String,String> p = new HashMap<String,String>();
				p.put("intraUserId", info.getUserId());
				user = userDao.findUserByMap(p);
				// Only a found user is cached, so an unmapped user id is queried again on every
				// visit.
				if(user != null)
					req.getSession().setAttribute("userIn" + info.getUserId(), user);					
			}
			if (user != null) {
				// Overwrites user, department and org fields with the local user's values; numeric
				// ids are turned into strings by concatenation.
				info.setUserId(user.getId() + "");
				info.setUserCode(user.getUserCode());
				info.setUserName(user.getUserName());
				info.setDepartmentId(user.getOrgId() +"");
				info.setDepartmentCode(user.getOrgCode());
				info.setMemo("SKEYE天眼系统登录");
				info.setOtherInfo1("SKEYE天眼系统登录");
				info.setOrgId("" + user.getOrgId());
				info.setOrgCode(user.getOrgCode());
				info.setOrgName(user.getOrgName());
			}
		}
	}
	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

}
