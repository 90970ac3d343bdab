/*
 * Stores and reads organisation records through named statements in the "org" mapping namespace,
 * using the inherited dao handle. Creation takes a new id from the SEQ_BASE sequence before the
 * insert and returns the same model with that id set. Lookups take a model or a map as criteria,
 * with optional paging, and the single-row finders reuse the list statements.
 */
package com.dalvonor.skeye.base.dao;

import com.dalvonor.inf.ibatis.BaseDao;
import com.dalvonor.inf.ibatis.PageInfo;
import com.dalvonor.skeye.base.model.Org;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgDao extends BaseDao {
    public Org createOrg(Org model) {
        model.setId(super.getSequence("SEQ_BASE"));
		dao.insert("org.insertOrg", model);
		return model;
	}

	public void deleteOrg(Object id){
		dao.delete("org.deleteOrg", id);
	}

	public void updateOrg(Org model) {
		dao.update("org.updateOrg", model);
	}
	public List<Org> queryOrgByModel(Org model) {
		return dao.queryForList("org.queryModelOrg",model);
	}
	
	public List<Org> queryOrgByModelPage(Org model, PageInfo page) {
		return dao.queryForList("org.queryModelOrg",model,page);
	}
	
	public List<Org> queryOrgByMap(Map map){
	    return dao.queryForList("org.queryMapOrg", map);
	}
	
	public List<Org> queryOrgByMapPage(Map map, PageInfo page){
	    return dao.queryForList("org.queryMapOrg", map,page);
	}
	
	public Org findOrgByModel(Org model){
		return (Org)dao.queryForObject("org.queryModelOrg",model);
	}
	
	public Org findOrgByMap(Map map){
	    return (Org)dao.queryForObject("org.queryMapOrg", map);
	}
	/**
	 * Wraps the id in a one-key map under "id", so the map query does the filtering by that key.
	 */
	public Org findOrgById(Object id){
        Map map = new HashMap();
        map.put("id", id);
        return (Org)dao.queryForObject("org.queryMapOrg", map);
    }
}
