/*
 * Holds one navigation entry described by a JSON object, whose public fields are filled by the
 * parent's loadValues; the field initializers are the values kept for anything loadValues does not
 * set. Equality rests on name, button_id and tab_id alone. getID, isButton and isTab treat -1 as
 * the "not set" marker for the two numeric ids.
 */
package com.fenrero.pfclient.module.politician2.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMSButton extends JSONBackedObject
{
	public String name = "";
	public String target = "";
	public String target_type = null;
	public String panel = "main";
	public String parent_id = "-1";
	public Number order = -1;
	public Number button_id = -1;
	public Number tab_id = -1;
	public String android_component_id = null;
	public Boolean enabled = false;
	public Boolean uw_only = false;
	public Boolean platform_android = false;
	public Boolean hide_button = false;
	public Boolean show_refresh = false;
	public Boolean remove_html_sharing = true;
	public Boolean registration_required = false;
	public Boolean android_as_drawer_submenu = false;
	
	public JSONArray children_ids;
	
	public CMSButton(JSONObject jObj)
	{
		// Field initializers run before this body, so loadValues must stay here, after them;
		// anything set earlier would be overwritten by the defaults.
		super.loadValues(jObj);
	}
	
	public boolean equals(Object o)
	{
		boolean toReturn = false;
		if(o instanceof CMSButton)
		{
			CMSButton castO = (CMSButton) o;
			toReturn = cmp(castO);
		}
		return toReturn;
	}
	
	/**
	 * Null-safe match on name, button_id and tab_id only, with every other field ignored.
	 * Number.equals is type-sensitive, so an Integer 5 and a Long 5 do not match.
	 */
	public boolean cmp(CMSButton cmp)
	{
		boolean toReturn = false;
		
		if((this.name == null && cmp.name == null) || (this.name != null && cmp.name != null && this.name.equals(cmp.name)))
		{
			if((this.button_id == null && cmp.button_id == null) || (this.button_id != null && cmp.button_id != null && this.button_id.equals(cmp.button_id)))
			{
				if((this.tab_id == null && cmp.tab_id == null) || (this.tab_id != null && cmp.tab_id != null && this.tab_id.equals(cmp.tab_id)))
				{
					toReturn = true;
				}
			}
		}
		
		return toReturn;
	}
	
	public String toString()
	{
		return this.getLabel();
	}
	
	public boolean isDrawerSubMenu()
	{
		return this.android_as_drawer_submenu;
	}
		
	public boolean isHidden()
	{
		return this.hide_button;
	}
	
	public String getTarget()
	{
		return this.target;
	}
	
	public String getTargetType()
	{
		return this.target_type;
	}
	
	public String getLabel()
	{
		return this.name;
	}
	
	public int getOrder()
	{
		// intValue truncates, so a Double 2.9 gives order 2.
		return this.order.intValue();
	}
	
	public JSONArray getChildrenIDs()
	{
		return this.children_ids;
	}
	
	/**
	 * A tab id other than -1 wins: tab_id 7 gives "t_7" whatever button_id is. Otherwise the
	 * button id is used, so 12 gives "12", and an entry with neither set gives "-1".
	 */
	public String getID()
	{
		String id;
		if(this.tab_id.intValue() != -1)
		{
			id = String.format("t_%s", this.tab_id.intValue());
		}
		else
		{
			id = String.format("%s", this.button_id.intValue());
		}
		return id;
	}
	
	/**
	 * Checked independently of tab_id, so one entry can report both isButton and isTab.
	 */
	public boolean isButton()
	{
		return (this.button_id.intValue() != -1);
	}
	
	public boolean isTab()
	{
		return (this.tab_id.intValue() != -1);
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public boolean isUWOnly()
	{
		return this.uw_only;
	}
	
	public boolean showAndroid()
	{
		return this.platform_android;
	}
	
	public boolean isHideSharing()
	{
		return this.remove_html_sharing;
	}
	
	public boolean isShowRefresh()
	{
		return this.show_refresh;
	}
	
	public boolean isRegistration()
	{
		return this.registration_required;
	}

	public String getParent_id()
	{
		return parent_id;
	}
	
	public void setPlatformAndroid(boolean p)
	{
		this.platform_android = p;
	}

	public String getPanel()
	{
		return panel;
	}
	
	
}
