/*
 * fields() is the only source of the nine request parameters and their order. Both output methods
 * walk it, so the signing string and the XML body list the same values in the same order. The sign
 * stays outside that list: it is set after toString() has been signed, and only toXML() appends
 * it.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

/**
 * A WeChat Pay unified order. toString() gives the fields to sign (key=value, in key order,
 * joined by '&'); toXML() gives the request body with the sign.
 */
public class OrderInfo {
    private String appId;
    private String mchId;
    private String nonce;
    private float totalFee;
    private String tradeNo;
    private String tradeType;
    private String body;
    private String createIP;
    private String notifyUrl;
    private String sign;

    public void setAppId(String appId) { this.appId = appId; }
    public void setMchId(String mchId) { this.mchId = mchId; }
    public void setNonce(String nonce) { this.nonce = nonce; }
    public void setTotalFee(float totalFee) { this.totalFee = totalFee; }
    public String getTradeNo() { return tradeNo; }
    public void setTradeNo(String tradeNo) { this.tradeNo = tradeNo; }
    public void setTradeType(String tradeType) { this.tradeType = tradeType; }
    public void setBody(String body) { this.body = body; }
    public void setCreateIP(String createIP) { this.createIP = createIP; }
    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }
    public void setSign(String sign) { this.sign = sign; }

    /**
     * Keys must stay in ascending ASCII order, because the signing string depends on that order.
     * total_fee turns the float amount into integer hundredths by rounding: 0.29f × 100 is
     * 28.999998 in float, and Math.round makes it 29.
     */
    private String[][] fields() {
        return new String[][]{
                {"appid", appId}, {"body", body}, {"mch_id", mchId}, {"nonce_str", nonce},
                {"notify_url", notifyUrl}, {"out_trade_no", tradeNo}, {"spbill_create_ip", createIP},
                {"total_fee", String.valueOf(Math.round(totalFee * 100))}, {"trade_type", tradeType}};
    }

    public String toXML() {
        StringBuilder xml = new StringBuilder("<xml>");
        for (String[] field : fields()) {
            xml.append('<').append(field[0]).append('>').append(field[1]).append("</").append(field[0]).append('>');
        }
        xml.append("<sign>").append(sign).append("</sign></xml>");
        return xml.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields()) {
            // Puts a separator only between pairs, as in appid=A&body=B, with no leading or
            // trailing &.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field[0]).append('=').append(field[1]);
        }
        return sb.toString();
    }
}
