/*
 * After a Spring MVC handler has run, adds one model flag for each type 2 privilege the signed-in
 * user holds, so the view can show or hide parts by testing those flags. The user id comes from
 * the SSO info on the request, and the privilege map comes from the injected UserPrivilegeService,
 * which must be set before any request reaches postHandle.
 */
package com.dalvonor.skeye.base.service;

import com.dalvonor.golden.inf.sso.client.SSOInfo;
import com.dalvonor.golden.inf.sso.util.CM;
import com.dalvonor.golden.inf.sso.util.SSOUtil;
import com.dalvonor.skeye.base.model.Privilege;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class PrivilegeInterceptor extends HandlerInterceptorAdapter {
    private static Log log = LogFactory.getLog(PrivilegeInterceptor.class);
    UserPrivilegeService userPrivilegeService;
    @SuppressWarnings("unchecked")
	@Override
    public void postHandle(HttpServletRequest request,
            HttpServletResponse response, Object handler,
            ModelAndView mv) throws Exception {
        // With no ModelAndView there is no model to put flags into, so the privilege lookup is
        // skipped.
        if (null == mv)
        {
            return;
        }
        log.debug("PrivilegeInterceptor:postHandle-------------");

        SSOInfo ssoInfo = SSOUtil.getSSOInfo(request);
        // Anonymous requests, and those whose SSO user id is empty, get no flags at all.
        if (ssoInfo == null || CM.stringIsEmpty(ssoInfo.getUserId())) {
            return;
        } else {
            Map<Long,Privilege> mp = userPrivilegeService.getUserPrivilegeData(ssoInfo.getUserId());
            if(mp!=null&&mp.size()>0)
            {
                Iterator<Privilege> it = mp.values().iterator();
                while(it.hasNext())
                {
                    Privilege p = it.next();
                    // Only type 2 privileges become flags. Example: a held privilege with code
                    // "edit" adds the model attribute "pri_edit" with the value "true".
                    if(p.getPrivilegeType().intValue()==2)
                        mv.addObject("pri_"+p.getPrivilegeCode(), "true");
                }
            }
        }

    }

    public UserPrivilegeService getUserPrivilegeService() {
        return userPrivilegeService;
    }

    public void setUserPrivilegeService(
            UserPrivilegeService userPrivilegeService) {
        this.userPrivilegeService = userPrivilegeService;
    }

}
