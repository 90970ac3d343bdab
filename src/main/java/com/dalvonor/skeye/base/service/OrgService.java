package com.dalvonor.skeye.base.service;

import com.dalvonor.golden.inf.sso.util.CM;
import com.dalvonor.inf.ibatis.PageInfo;
import com.dalvonor.skeye.base.dao.OrgDao;
import com.dalvonor.skeye.base.model.Org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Org records service. Every method hands off to orgDao, which must be set through setOrgDao
 * before any call.
 */
public class OrgService
{

    private OrgDao orgDao;

    /**
     * create org object
     *
     * @param model
     *            org object
     * @return new org object, contains informed id
     */
    public Org createOrg(Org model)
    {
        return orgDao.createOrg(model);
    }

    /**
     * delete org object by informed id
     *
     * @param id
     *            org id
     */
    public void deleteOrg(Object id)
    {
        orgDao.deleteOrg(id);
    }

    /**
     * update org object
     *
     * @param model
     *            org object
     */
    public void updateOrg(Org model)
    {
        orgDao.updateOrg(model);
    }

    /**
     * query all org object
     */
    public List<Org> queryOrgByModel(Org model)
    {
        return orgDao.queryOrgByModel(model);
    }

    /**
     * query org object with pagination
     */
    public List<Org> queryOrgByModelPage(Org model, PageInfo page)
    {
        return orgDao.queryOrgByModelPage(model, page);
    }

    /**
     * query all org object
     */
    public List<Org> queryOrgByMap(Map map)
    {
        return orgDao.queryOrgByMap(map);
    }

    /**
     * query org object with pagination
     */
    public List<Org> queryOrgByMapPage(Map map, PageInfo page)
    {
        return orgDao.queryOrgByMapPage(map, page);
    }

    /**
     * get org object
     *
     * @return matched org object
     */
    public Org findOrgByModel(Org model)
    {
        return orgDao.findOrgByModel(model);
    }

    /**
     * get org object
     *
     * @return matched org object
     */
    public Org findOrgByMap(Map map)
    {
        return orgDao.findOrgByMap(map);
    }

    /**
     * get org object by id
     *
     * @return matched org object
     */
    public Org findOrgById(Object id)
    {
        return orgDao.findOrgById(id);
    }

    /**
     * deleteOrgByIds:根据ID集合批量删除. <br/>
     */
    public void deleteOrgByIds(List<Long> ids)
    {
        // A null list deletes nothing. Each id is deleted by its own deleteOrg call, in list
        // order.
        if (ids == null)
            return;
        for (Long id : ids)
        {
            orgDao.deleteOrg(id);
        }
    }

    /**
     * 根据机构id获取父节点机构列表。
     *
     * @param id
     * @return
     */
    public List<Org> getParentOrgList(Object id)
    {
        // Returns null when the starting org is not found, and an empty list when it has no
        // parent.
        Org me = orgDao.findOrgById(id);
        if (me == null) return null;
        List<Org> lt = new ArrayList<Org>();
        Org parent;
        // Walks up the parentId chain, so the list holds the nearest parent first and the topmost
        // last. It stops early at a parentId that finds no org.
        while (me.getParentId() != null)
        {
            parent = orgDao.findOrgById(me.getParentId());
            if (parent == null)
                break;
            else
            {
                lt.add(parent);
            }
            me = parent;
        }
        return lt;
    }

    /**
     * 根据父节点机构id获取子节点列表。
     *
     * @param id
     * @return
     */
    public List<Org> getSubOrgList(Object id) {
        // A null id returns null, not an empty list. Orgs are matched on the "parentId" key and
        // ordered by id.
        if (id == null)
            return null;
        Map m = new HashMap();
        m.put("parentId", id);
        m.put("orderField","id");
        return orgDao.queryOrgByMap(m);
    }
    /**
     * 根据父节点机构编码获取所有所有下级节点列表。
     *
     * @param innerCode
     * @return
     */
    public List<Org> getChildrenOrgList(String innerCode)
    {
        // A blank code returns null. The code goes in as "innerCodeQ", and results are ordered by
        // innerCode.
        if (CM.stringIsEmpty(innerCode))
            return null;
        Map m = new HashMap();
        m.put("innerCodeQ", innerCode);
        m.put("orderField","innerCode");
        return orgDao.queryOrgByMap(m);
    }


    public void setOrgDao(OrgDao dao)
    {
        orgDao = dao;
    }

}
