/*
 * Checks access against two static caches shared by every instance: the full privilege
 * configuration keyed by privilege id, and each user's granted privileges keyed by user id.
 * loadAllPrivilege rebuilds the configuration at most once per two minutes and parses each
 * comma-separated URL list into items holding a path and required query values. hasVisitPrivilege
 * scores the request against those items and, for the best match, asks hasPrivilege whether the
 * user holds it. A user's grants load on first lookup and then stay cached until
 * loadUserPrivilegeData runs again; the static lock guards the configuration, and a per-user lock
 * guards each user's map.
 */
package com.dalvonor.skeye.base.service;

import com.dalvonor.inf.ibatis.Dao;
import com.dalvonor.skeye.base.model.Privilege;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPrivilegeService
{
    private static Log log = LogFactory.getLog(UserPrivilegeService.class);
    Dao dao;
    /**
     * Maps a user id to that user's granted privileges, keyed by privilege id.
     */
    private static Map<String, Map<Long, Privilege>> userPriMap = new ConcurrentHashMap<String, Map<Long, Privilege>>();
    /**
     * Holds one lock object per user id, created on demand. putIfAbsent makes concurrent callers
     * for the same user end up with the same object.
     */
    private static Map<String, Object> lockMap = new ConcurrentHashMap<String, Object>();

    /**
     * Maps a privilege id to its parsed configuration item. The key -1 is reserved: its entry
     * holds no privilege, only the last load time in milliseconds in its id field, and
     * hasVisitPrivilege skips it because its url is null.
     */
    private static Map<Long, PrivilegeItem> privilegeData = new ConcurrentHashMap<Long, PrivilegeItem>();
    /**
     * Held while privilegeData is rebuilt and while hasVisitPrivilege scans it.
     */
    private static Object lock = new Object();
    /**
     * Records the time each user id was first looked up by getUserPrivilegeData or hasPrivilege.
     */
    private static Map<String, Long> userLoadTimeMap = new ConcurrentHashMap<String, Long>();

    /**
     * This is the cached form: it reloads only when the last load is at least two minutes old.
     */
    public void loadAllPrivilege()
    {
        loadAllPrivilege(true);
    }

    /**
     * 根据参数，是否载入所有的权限配置数据。此数据改变不会变化频繁，使用缓存数据。
     *
     * @param useCache
     */
    public void loadAllPrivilege(boolean useCache)
    {
        if (useCache)
        {
        	// The load time is read from the -1 entry. Example: a load at time t followed by a
        	// call at t+90000 gives ms = 90000, which is under 120000, so the call returns; a call
        	// at t+120000 reloads.
        	PrivilegeItem t = privilegeData.get(new Long(-1));
            // 距上次加载未超过2分钟则使用缓存
            if (t!=null&&t.id != null){
                long ms = System.currentTimeMillis() - t.id;
                if (ms < 120000 ) return;
            }
        }
        log.info("loadAllPrivilege---------------------------");
        synchronized (lock)
        {
            // The query runs first, so a failed load keeps the old data and time. An empty result
            // still counts as a load and is not repeated within two minutes.
            List<Privilege> lt = dao.queryForList("base.queryAllPrivilege");
            // Clearing drops privileges the query no longer returns, together with the old time
            // entry.
            privilegeData.clear();
            // 记录装载时间
            PrivilegeItem time = new PrivilegeItem();
            time.id = new Long(System.currentTimeMillis());
            privilegeData.put(new Long(-1), time);
            // The time entry is already stored, so an empty configuration is not queried again
            // within two minutes.
            if (lt == null || lt.size() < 1) return;
            for (int i = 0; i < lt.size(); i++)
            {
                Privilege p = lt.get(i);
                // A privilege without any URL is not stored, so hasVisitPrivilege can never match
                // it.
                if (StringUtils.isBlank(p.getUrlStr())) continue;
                p.setUrlStr(p.getUrlStr().trim());
                PrivilegeItem pi = new PrivilegeItem();
                pi.id = p.getId();
                pi.privilegeCode = p.getPrivilegeCode();
                pi.privilegeName = p.getPrivilegeName();
                pi.privilegeType = p.getPrivilegeType();
                pi.urlStr = p.getUrlStr();
                pi.appContext = p.getAppContext();
                pi.defaultUrl = p.getDefaultUrl();
                privilegeData.put(p.getId(), pi);
                PrivilegeItem parent = pi;
                // urlStr is a comma list, and empty tokens are dropped. The first URL fills pi
                // itself. Each later one gets a copy, without the first URL's query values, that is
                // added to the first item's brotherList, and only the first item is a key in
                // privilegeData.
                String[] ust = splitString(p.getUrlStr(), false);
                for (int j = 0; j < ust.length; j++)
                {
                    if (j > 0)
                    {
                        pi = parent.copy();
                        pi.vMap.clear();
                    }
                    String urlStr = ust[j];
                    // Relative entries are made absolute, so "a/b?x=1" becomes "/a/b?x=1".
                    if (!urlStr.startsWith("/")) urlStr = "/" + urlStr;
                    int n = urlStr.indexOf("?");
                    // A '?' only opens a query when text follows it. Example: "/a?t=1&m" gives
                    // vMap {t=1}. Pairs without both sides, such as "m", "k=" or "=v", split into
                    // fewer than two tokens and are dropped, and so is "a=b=c", which gives three.
                    if (n > 0 && n < urlStr.length() - 1)
                    {
                        String str = urlStr.substring(n + 1);
                        String tt[] = splitString(str, "&", false);
                        for (int k = 0; k < tt.length; k++)
                        {
                            String[] ss = splitString(tt[k], "=", false);
                            if (ss.length == 2) pi.vMap.put(ss[0], ss[1]);

                        }

                    }
                    // 判断n，并截断url
                    if (n > 0)
                        pi.url = urlStr.substring(0, n);
                    else
                        pi.url = urlStr;
                }
            }
        }

    }

    /**
     * Returns true when the request path matches no configured privilege; otherwise returns
     * whether userId holds the best-matching one. The method is synchronized on this instance and
     * also takes the static lock while it scans.
     */
    public synchronized boolean hasVisitPrivilege(HttpServletRequest request,
            String userId)
    {
        loadAllPrivilege();
        // the decoded, normalised path, without path parameters
        String url = request.getContextPath() + request.getServletPath()
                + StringUtils.defaultString(request.getPathInfo());

        // An empty path is treated as outside privilege control.
        if (StringUtils.isBlank(url)) return true;
        Map<String, String> paraMap = new HashMap<String, String>();
        // Only the first value of each request parameter is kept, because getParameter returns the
        // first.
        Enumeration en = request.getParameterNames();
        while (en.hasMoreElements())
        {
            String name = (String) en.nextElement();
            String value = request.getParameter(name);
            paraMap.put(name, value);
        }
        // A wildcard prefix match scores 1, and an exact path match scores 10 plus 20 for each
        // required query value the request carries with the same value. Example: items "/app/a*"
        // and "/app/a/b?t=2" checked against "/app/a/b" with t=2 score 1 and 30, so the second
        // item wins.
        int score = 0;
        PrivilegeItem targetP = null;
        synchronized (lock)
        {
            Iterator<Map.Entry<Long, PrivilegeItem>> it = privilegeData
                    .entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Long, PrivilegeItem> entry = it.next();
                PrivilegeItem priItem = entry.getValue();
                // 将同一权限配置的多个url放在一起考虑
                List<PrivilegeItem> lt = new ArrayList<PrivilegeItem>();
                lt.add(priItem);
                lt.addAll(priItem.brotherList);
                for (PrivilegeItem p : lt)
                {
                    if (StringUtils.isBlank(p.url)) continue;
                    // Compared against appContext + the parsed url, as normalised by getFullUrlStr.
                    String turl = p.getFullUrlStr();
                    if (turl.endsWith("*"))// 匹配
                    {
                        String ustr = turl.substring(0, turl.length() - 1);
                        if (url.startsWith(ustr))
                        {
                            // 缺省为1分，其余的按参数加权,选取得分最多的权限配置
                            if (score < 1)
                            {
                                targetP = p;
                                score = 1;
                            }
                            else if (score == 1
                                    && turl.length() > targetP.getFullUrlStr()
                                            .length())
                            {
                                // Among wildcard matches the longer pattern wins. Once an exact
                                // match has raised the score to 10 or more, no wildcard can
                                // replace it, and equal lengths keep the item seen first.
                                targetP = p;
                                score = 1;
                            }
                        }
                    }
                    else // 完全匹配
                    {
                        if (url.equals(turl))
                        {
                            Iterator<Map.Entry<String, String>> tit = p.vMap
                                    .entrySet().iterator();
                            boolean isMatch = true;
                            int nscore = 0;
                            while (tit.hasNext())
                            {
                                Map.Entry<String, String> vitem = tit.next();
                                String val = paraMap.get(vitem.getKey());
                                // A required value that is missing or blank in the request rules
                                // the item out, and so does a different value. Extra request
                                // parameters do not matter.
                                if (StringUtils.isBlank(val))
                                {
                                    isMatch = false;
                                    break;
                                }
                                else if (!val.equals(vitem.getValue()))
                                {
                                    isMatch = false;
                                    break;
                                }
                                else
                                {
                                    nscore += 20;// 如果页面上有某个参数的值和权限url里带的参数值相同，则此权限匹配优先级越高，加20分
                                }

                            }// end validate value
                            // On a tie the item found first is kept. An exact match with no
                            // required values scores 10 and still beats any wildcard.
                            if (isMatch && 10 + nscore > score)
                            {
                                score = 10 + nscore;
                                targetP = p;
                            }
                        }// end equals url
                    }
                }
            }// end for
            if (targetP == null)
            {
                // 不是权限管理的资源
                log.debug("not a privilege:url=" + url + " paramMap="
                        + paraMap);
                return true;
            }
            else
            {
                // The check uses the item's id, so a match on any of a privilege's URLs, including
                // a brother copy, resolves to the same privilege.
                log.debug("find the target privilege:" + targetP);
                // 匹配成功，判断权限
                return hasPrivilege(userId, targetP.id);
            }
        }

    }

    /**
     * loadUserPrivilegeData:填充用户的相应系统权限数据
     *
     * @param userId
     */
    public void loadUserPrivilegeData(String userId)
    {
        // The configuration cache is refreshed first, and then the user's map is replaced with a
        // fresh one from base.queryMyUserActionPrivilege.
        if (StringUtils.isBlank(userId)) return;
        log.info("loadUserPrivilegeData:userId=" + userId);
        loadAllPrivilege();
        // This is the same per-user lock that both hasPrivilege overloads take while they read the
        // map.
        Object lock = lockMap.get(userId);
        if (lock == null)
        {
            lock = new Object();
            if (lockMap.putIfAbsent(userId, lock) != null) lock = lockMap.get(userId);
        }
        synchronized (lock)
        {
            Map<Long, Privilege> mm = userPriMap.get(userId);
            if (mm != null)
            {
                // The old map is cleared in place, so a caller still holding it from
                // getUserPrivilegeData sees it as empty.
                mm.clear();
                userPriMap.remove(userId);
            }
            Map m = new HashMap();
            m.put("userId", userId);
            List<Privilege> lt = dao.queryForList(
                    "base.queryMyUserActionPrivilege", m);
            userPriMap.remove(userId);
            Map<Long, Privilege> map = new ConcurrentHashMap<Long, Privilege>();
            if (lt != null && lt.size() > 0)
            {
                for (int i = 0; i < lt.size(); i++)
                {
                    Privilege p = lt.get(i);
                    // Grants with a blank code are left out and the rest are trimmed, so
                    // hasPrivilege(String, String) can compare codes without a null check.
                    if (StringUtils.isBlank(p.getPrivilegeCode())) continue;
                    p.setPrivilegeCode(p.getPrivilegeCode().trim());
                    map.put(p.getId(), p);
                }
            }
            // An empty map is still stored when the user has no grants, so later lookups see a
            // non-null map and do not query again.
            userPriMap.put(userId, map);
        }

    }

    /**
     * 根据用户id获得相关权限数据列表
     *
     * @param userId
     * @return
     */
    public Map<Long, Privilege> getUserPrivilegeData(String userId)
    {
        // userId must not be null, because ConcurrentHashMap rejects null keys. The grants load on
        // the first request and are returned from the cache after that; the result stays null only
        // for a blank userId, because loadUserPrivilegeData then stores nothing.
        Long time = userLoadTimeMap.get(userId);
        if (time == null)
        {
            time = new Long(System.currentTimeMillis());
            userLoadTimeMap.put(userId, time);
        }
        Map<Long, Privilege> lt = userPriMap.get(userId);
        if (lt == null)
        {
            loadUserPrivilegeData(userId);
        }
        return userPriMap.get(userId);

    }

    /**
     * 检查用户权限的值。
     *
     * @param userId
     * @param privilegeCode
     * @return 如果返回true，则有此权限，如果返回false，则无此权限。
     */
    public synchronized boolean hasPrivilege(String userId,
            String privilegeCode)
    {
        // The trimmed code is compared with each cached grant's code by exact, case-sensitive
        // equality. A blank code, or a user with no grants, gives false.
        if (StringUtils.isBlank(privilegeCode)) return false;
        privilegeCode = privilegeCode.trim();
        Object lock = lockMap.get(userId);
        if (lock == null)
        {
            lock = new Object();
            if (lockMap.putIfAbsent(userId, lock) != null) lock = lockMap.get(userId);
        }
        Long time = userLoadTimeMap.get(userId);
        if (time == null)
        {
            time = new Long(System.currentTimeMillis());
            userLoadTimeMap.put(userId, time);
        }
        Map<Long, Privilege> lt = userPriMap.get(userId);
        if (lt == null)
        {
            loadUserPrivilegeData(userId);
        }
        lt = userPriMap.get(userId);
        if (lt == null || lt.isEmpty())
        {
            return false;
        }
        // The map is iterated under the per-user lock, the same one loadUserPrivilegeData holds
        // while it rebuilds.
        synchronized (lock)
        {
            Iterator<Privilege> it = lt.values().iterator();
            while (it.hasNext())
            {
                Privilege p = it.next();
                if (p.getPrivilegeCode().equals(privilegeCode))
                {
                    return true;
                }

            }
            return false;
        }

    }

    /**
     * The id is looked up directly in the user's map, which is keyed by privilege id.
     * hasVisitPrivilege calls this overload with the id of the item it matched.
     */
    public synchronized boolean hasPrivilege(String userId, Long privilegeId)
    {
        Object lock = lockMap.get(userId);
        if (lock == null)
        {
            lock = new Object();
            if (lockMap.putIfAbsent(userId, lock) != null) lock = lockMap.get(userId);
        }
        Long time = userLoadTimeMap.get(userId);
        if (time == null)
        {
            time = new Long(System.currentTimeMillis());
            userLoadTimeMap.put(userId, time);
        }
        Map<Long, Privilege> lt = userPriMap.get(userId);
        if (lt == null)
        {
            loadUserPrivilegeData(userId);
        }
        lt = userPriMap.get(userId);
        // A user with no grants at all is denied every privilege, and an error is logged.
        if (lt == null || lt.isEmpty())
        {
            log.error("the user has no privilege data!!!!!!");
            return false;
        }
        synchronized (lock)
        {
            Privilege p = lt.get(privilegeId);
            if (p == null) return false;
            return true;
        }

    }

    public Dao getDao()
    {
        return dao;
    }

    public void setDao(Dao dao)
    {
        this.dao = dao;
    }

    /**
     * Holds one parsed URL of a privilege. A privilege with several URLs becomes a first item plus
     * copies in its brotherList, and all of them share its id.
     */
    class PrivilegeItem
    {
        Long id;
        String privilegeCode;
        String privilegeName;
        Long privilegeType;
        String defaultUrl;
        String urlStr;
        String url;
        String appContext;
        Map<String, String> vMap = new HashMap<String, String>();
        List<PrivilegeItem> brotherList = new ArrayList<PrivilegeItem>();

        /**
         * Copies every field except brotherList and appends the copy to this item's brotherList,
         * so one call both creates a sibling and registers it.
         */
        PrivilegeItem copy()
        {
            PrivilegeItem p = new PrivilegeItem();
            p.id = id;
            p.privilegeCode = privilegeCode;
            p.privilegeName = privilegeName;
            p.privilegeType = privilegeType;
            p.defaultUrl = defaultUrl;
            p.urlStr = urlStr;
            p.url = url;
            p.appContext = appContext;
            p.vMap.putAll(vMap);
            brotherList.add(p);
            return p;
        }

        /**
         * Normalises url and appContext and writes them back into the fields. Example:
         * appContext "app/" and url "/a/b/" give "/app/a/b", and calling it again gives the
         * same result.
         */
        public String getFullUrlStr()
        {
            if (StringUtils.isBlank(url)) return "";
            if (url.startsWith("/")) url = url.substring(1);
            if (url.endsWith("/"))
                url = url.substring(0, url.length() - 1);
            url = "/" + url;
            if (StringUtils.isBlank(appContext)) return url;
            if (appContext.startsWith("/")) appContext = appContext.substring(1);
            if (appContext.endsWith("/"))
                appContext = appContext.substring(0, appContext.length() - 1);
            appContext = "/" + appContext;
            return appContext + url;
        }

        @Override
        public String toString()
        {
            return "PrivilegeItem [id=" + id + ", privilegeCode="
                    + privilegeCode + ", privilegeName=" + privilegeName
                    + ", privilegeType=" + privilegeType + ", defaultUrl="
                    + defaultUrl + ", urlStr=" + urlStr + ", url=" + url
                    + ", appContext=" + appContext + ", vMap=" + vMap
                    + ", brotherList=" + brotherList + "]";
        }

    }

    /**
     * Prints the tokens of a sample comma list: "ac,bd" prints len=2, then ac, then bd.
     */
    public static void main(String[] args)
    {
        String[] t = splitString("ac,bd", false);
        System.out.println("len=" + t.length);
        for (int i = 0; i < t.length; i++)
        {
            System.out.println(t[i]);
        }

    }

    private static String[] splitString(String str, boolean needNull)
    {
        return splitString(str, ",", needNull);
    }

    /**
     * With needNull false, StringTokenizer treats each delimiter character as a separator and
     * drops empty tokens, so "a,,b" gives [a, b]. With needNull true the whole delimiter string is
     * matched and empty pieces are kept, so "a,,b" gives [a, "", b] and "" gives one empty piece.
     */
    private static String[] splitString(String str, String delim,
            boolean needNull)
    {
        List list = new ArrayList();
        if (needNull)
        {
            String strTemp = str;
            while (true)
            {
                int n = strTemp.indexOf(delim);
                if (n < 0)
                {
                    list.add(strTemp);
                    break;
                }
                else
                {
                    list.add(strTemp.substring(0, n));
                    strTemp = strTemp.substring(n + delim.length());
                }
            }
        }
        else
        {
            StringTokenizer st = new StringTokenizer(str, delim);
            while (st.hasMoreElements())
            {
                list.add(st.nextToken());
            }
        }
        String[] retStr = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            retStr[i] = (String) list.get(i);
        }
        return retStr;
    }

}
