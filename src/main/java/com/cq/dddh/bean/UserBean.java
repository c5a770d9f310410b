/*
 * Carries a user's profile, login data, scores and the sfz fields as plain properties with no
 * validation. Numeric fields are primitives, so a value never set reads 0 rather than null, while
 * strings read null. The only logic is in getHeadUrl, which takes the head picture from the
 * top-level headUrl field or, when that is null, from the nested UserHeaderBean.
 */
package com.cq.dddh.bean;

/**
 * A user as the server sends it (user/findUserByPhone.do) and base_user keeps it. GsonUtil fills it
 * by reflection: field names are the JSON keys, each with a setter of the field's own type.
 */
public class UserBean {
    private String phone;
    /**
     * Kept as whatever string is set; no hashing or masking happens here.
     */
    private String loginPwd;
    private String nickName;
    private String name;
    private String headUrl;
    private int userType;
    private int d_money;
    private int a_rate;
    private int e_value;
    private int cr_value;
    private String sfz;
    private String birthday;
    private String folk;
    private String address;
    private String sex;
    /**
     * sfzFlag and usingFlag are plain ints; nothing here limits them to particular values.
     */
    private int sfzFlag;
    private int usingFlag;
    private String sfzurl_one;
    private String sfzurl_two;
    /**
     * getHeadUrl reads this record's url only when headUrl is null. For example, headUrl null and
     * a nested url "a.jpg" gives "a.jpg"; headUrl "b.jpg" gives "b.jpg" whatever this holds; both
     * null gives null.
     */
    private UserHeaderBean userHeaderBean;

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getLoginPwd() { return loginPwd; }
    public void setLoginPwd(String loginPwd) { this.loginPwd = loginPwd; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * A non-null value set here takes precedence over userHeaderBean in getHeadUrl; setting null
     * brings back the nested url.
     */
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }
    public int getD_money() { return d_money; }
    public void setD_money(int d_money) { this.d_money = d_money; }
    public int getA_rate() { return a_rate; }
    public void setA_rate(int a_rate) { this.a_rate = a_rate; }
    public int getE_value() { return e_value; }
    public void setE_value(int e_value) { this.e_value = e_value; }
    public int getCr_value() { return cr_value; }
    public void setCr_value(int cr_value) { this.cr_value = cr_value; }
    public String getSfz() { return sfz; }
    public void setSfz(String sfz) { this.sfz = sfz; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getFolk() { return folk; }
    public void setFolk(String folk) { this.folk = folk; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public int getSfzFlag() { return sfzFlag; }
    public void setSfzFlag(int sfzFlag) { this.sfzFlag = sfzFlag; }
    public int getUsingFlag() { return usingFlag; }
    public void setUsingFlag(int usingFlag) { this.usingFlag = usingFlag; }
    public String getSfzurl_one() { return sfzurl_one; }
    public void setSfzurl_one(String sfzurl_one) { this.sfzurl_one = sfzurl_one; }
    public String getSfzurl_two() { return sfzurl_two; }
    public void setSfzurl_two(String sfzurl_two) { this.sfzurl_two = sfzurl_two; }
    public UserHeaderBean getUserHeaderBean() { return userHeaderBean; }
    public void setUserHeaderBean(UserHeaderBean userHeaderBean) { this.userHeaderBean = userHeaderBean; }

    /** The server sends the head picture inside userHeaderBean; base_user keeps it as headurl. */
    public String getHeadUrl() { return headUrl != null || userHeaderBean == null ? headUrl : userHeaderBean.getUrl(); }
}
