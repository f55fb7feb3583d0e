/*
 * Holds a snapshot of a member's TV account in three nested parts: the current device, a
 * membership card and a list of benefits. Every member is a plain field with a getter and setter
 * that store and return values as given, with no checks, copies or derived values, so callers see
 * exactly what was last set and must handle unset fields themselves. The nested classes are
 * static, so each can be built and filled on its own and then attached through the outer setters.
 */
package com.ixlalor.tv.library.account.model;

import java.util.List;

public class MemberTvInfoModel {

    /**
     * Null until setCurrentDevice is called, and getCurrentDevice then returns null rather than an
     * empty bean, so callers must check before reading device fields.
     */
    private CurrentDeviceBean currentDevice;
    private MemberTvCardBean memberTvCard;
    /**
     * The list reference is kept as is: setBenefits stores the caller's list and getBenefits hands
     * back that same object, so adding to or clearing it from either side changes what this model
     * holds. It stays null when never set.
     */
    private List<BenefitsBean> benefits;

    public CurrentDeviceBean getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(CurrentDeviceBean currentDevice) {
        this.currentDevice = currentDevice;
    }

    public MemberTvCardBean getMemberTvCard() {
        return memberTvCard;
    }

    public void setMemberTvCard(MemberTvCardBean memberTvCard) {
        this.memberTvCard = memberTvCard;
    }

    public List<BenefitsBean> getBenefits() {
        return benefits;
    }

    public void setBenefits(List<BenefitsBean> benefits) {
        this.benefits = benefits;
    }

    /**
     * Device flags and identifiers. Primitive fields default to false or 0 when unset, so a 0 bind
     * status or user id cannot be told apart from a value that was never supplied.
     */
    public static class CurrentDeviceBean {

        private boolean activable;
        private int channel;
        /**
         * imei is the only reference field in this bean and stays null until set.
         */
        private String imei;
        private boolean curr;
        private int userId;
        private int bindStatus;
        private int userBindStatus;

        public int getUserBindStatus() {
            return userBindStatus;
        }

        public void setUserBindStatus(int userBindStatus) {
            this.userBindStatus = userBindStatus;
        }

        public boolean isActivable() {
            return activable;
        }

        public void setActivable(boolean activable) {
            this.activable = activable;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public boolean isCurr() {
            return curr;
        }

        public void setCurr(boolean curr) {
            this.curr = curr;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getBindStatus() {
            return bindStatus;
        }

        public void setBindStatus(int bindStatus) {
            this.bindStatus = bindStatus;
        }
    }

    /**
     * Display text and status for the membership card. All text fields are null until set, while
     * the numeric fields start at 0.
     */
    public static class MemberTvCardBean {
        private String avatarIcon;
        private String bgImage;
        private String priceUnitText;

        private String summary;
        private String salePriceText;
        private int memberStatus;
        private String title;
        /**
         * The explicit 0 matches the default int value, so a card built without setLevel reports
         * level 0.
         */
        private int level = 0;
        /**
         * expire is a long, so the stored value may exceed the int range; no unit conversion is
         * applied and the getter returns whatever was set.
         */
        private long expire;
        private String numberText;
        /**
         * Status fields are raw ints with no range check, so any value passed to a setter is kept.
         */
        private int expireStatus;
        private String oriPriceText;
        private String expireChar;

        public String getPriceUnitText() {
            return priceUnitText;
        }

        public void setPriceUnitText(String priceUnitText) {
            this.priceUnitText = priceUnitText;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getSalePriceText() {
            return salePriceText;
        }

        public void setSalePriceText(String salePriceText) {
            this.salePriceText = salePriceText;
        }

        public String getAvatarIcon() {
            return avatarIcon;
        }

        public void setAvatarIcon(String avatarIcon) {
            this.avatarIcon = avatarIcon;
        }

        public int getMemberStatus() {
            return memberStatus;
        }

        public void setMemberStatus(int memberStatus) {
            this.memberStatus = memberStatus;
        }

        public String getBgImage() {
            return bgImage;
        }

        public void setBgImage(String bgImage) {
            this.bgImage = bgImage;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public long getExpire() {
            return expire;
        }

        public void setExpire(long expire) {
            this.expire = expire;
        }

        public String getNumberText() {
            return numberText;
        }

        public void setNumberText(String numberText) {
            this.numberText = numberText;
        }

        public int getExpireStatus() {
            return expireStatus;
        }

        public void setExpireStatus(int expireStatus) {
            this.expireStatus = expireStatus;
        }

        public String getOriPriceText() {
            return oriPriceText;
        }

        public void setOriPriceText(String oriPriceText) {
            this.oriPriceText = oriPriceText;
        }

        public String getExpireChar() {
            return expireChar;
        }

        public void setExpireChar(String expireChar) {
            this.expireChar = expireChar;
        }
    }

    /**
     * One entry in the benefits list: five string fields, each null until set, with no check that
     * the code or names are non-empty.
     */
    public static class BenefitsBean {
        private String benefitName;
        private String icon;
        private String benefitCode;
        private String shortTitle;
        private String shortName;


        public String getBenefitName() {
            return benefitName;
        }

        public void setBenefitName(String benefitName) {
            this.benefitName = benefitName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getBenefitCode() {
            return benefitCode;
        }

        public void setBenefitCode(String benefitCode) {
            this.benefitCode = benefitCode;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }
    }
}
