package com.mivoria.z1.database.entity;

/**
 * A message the app sends over the long-lived socket: its type and, for "session", the
 * session id in context.
 */
public class NewNettyEntity {
    private String type;
    private ContextBean context;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ContextBean getContext() {
        return context;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public static class ContextBean {
        private String session;

        public String getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = session;
        }
    }
}
