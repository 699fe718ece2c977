package com.fenrero.pfclient.module.map.data;

/**
 * Gson fills the fields by name, so they must match the JSON keys exactly:
 * {"district":"North","url":"http://.../north.json"}. The district name is also its id in the
 * settings and in the path cache. current is set at run time, not read from JSON.
 */
public class JsonDistrict
{
    private String district;
    private String url;
    private transient boolean current;

    public String getDistrict()
    {
        return district;
    }

    public String getUrl()
    {
        return url;
    }

    public boolean isCurrent()
    {
        return current;
    }

    public void setCurrent(boolean current)
    {
        this.current = current;
    }
}
