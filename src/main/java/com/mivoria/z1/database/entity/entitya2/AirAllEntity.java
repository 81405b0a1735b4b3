package com.mivoria.z1.database.entity.entitya2;

import java.util.List;

/**
 * The air-conditioner code sets that a recognition found, parsed from the obj text of the reply
 * handed over as the "deviceDetail" extra: sm is how many were matched (0 none), and each row of
 * rs is one remote model with its code set id (rid), the library prefix of its codes (zip) and
 * the codes of its test keys (rc_command), e.g.
 * {"sm":1,"rs":[{"rid":"5961","zip":"01","rc_command":{"on":{"src":"..."},"off":{"src":"..."}}}]}.
 */
public class AirAllEntity {
    private int sm;
    private List<RsBean> rs;

    public int getSm() {
        return sm;
    }

    public void setSm(int sm) {
        this.sm = sm;
    }

    public List<RsBean> getRs() {
        return rs;
    }

    public void setRs(List<RsBean> rs) {
        this.rs = rs;
    }

    /**
     * One remote model: the codes sent to test it are zip followed by a key's src.
     */
    public static class RsBean {
        private String rid;
        private String zip;
        private RcCommandBean rc_command;

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getZip() {
            return zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public RcCommandBean getRc_command() {
            return rc_command;
        }

        public void setRc_command(RcCommandBean rc_command) {
            this.rc_command = rc_command;
        }
    }

    /**
     * The test keys of a model: on, off, and two set states named by the library's key names
     * (a_s1__u1_l1_p0, a_s2__u0_l0_p0).
     */
    public static class RcCommandBean {
        private CommandBean on;
        private CommandBean off;
        private CommandBean a_s1__u1_l1_p0;
        private CommandBean a_s2__u0_l0_p0;

        public CommandBean getOn() {
            return on;
        }

        public void setOn(CommandBean on) {
            this.on = on;
        }

        public CommandBean getOff() {
            return off;
        }

        public void setOff(CommandBean off) {
            this.off = off;
        }

        public CommandBean getA_s1__u1_l1_p0() {
            return a_s1__u1_l1_p0;
        }

        public void setA_s1__u1_l1_p0(CommandBean a_s1__u1_l1_p0) {
            this.a_s1__u1_l1_p0 = a_s1__u1_l1_p0;
        }

        public CommandBean getA_s2__u0_l0_p0() {
            return a_s2__u0_l0_p0;
        }

        public void setA_s2__u0_l0_p0(CommandBean a_s2__u0_l0_p0) {
            this.a_s2__u0_l0_p0 = a_s2__u0_l0_p0;
        }
    }

    /**
     * One key's code (src).
     */
    public static class CommandBean {
        private String src;

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }
}
