/*
 * Configuration contract for the application. Paired init methods store values such as host lists,
 * ports, version info and the body text limit, and matching getters read them back. It also offers
 * read-only flags for update checks, device name, picture loading and client language. CCService
 * casts its Application to this type, so the application object must implement it.
 */
package com.dalvonix.conf;

import com.dalvonix.bean.VersionInfo;

public interface AWConf {

    public VersionInfo getVersionInfo();

    public void initVersionInfo(VersionInfo versionJsonDataResp);

    public String getMarketTag();

    public String weNeed();

    public String appVersion();

    public int getCurrVersionCode();

    public Class getLoginClass();

    public String[] getRewrite_img_hosts();

    public String[] getRedditHosts();

    public void initRedditHosts(String[] uRL);

    public void initPicasaGFWHosts(String[] hosts);

    public void initBadditHosts(String[] hosts);

    public void initBadditPorts(int[] ports);

    public void initRewrite_img_hosts(String[] rewrite_img_hosts);

    public int getBodyTextLimit();

    public void initBodyTextLimit(int body_text_limit);

    public String getDeviceid();

    public String getFastHost();

    public void initFastHost(String uRL);

    public void initSendCheckUpdate(int conf);

    public boolean isSendCheckUpdate();

    public boolean isSendDeviceName();

    public String getClientLang();

    public boolean isAutoLoadPic();

    public boolean isAutoLoadHeaderIcon();

    public String getClientTag();

    public void initImageUploadUrl(String url);
}
