/*
 * Builder gathers two settings; build copies them, unset ones staying false or null.
 */
package com.helpshift.support;

/** Stand-in for Helpshift's configuration of the support screens. */
public class ApiConfig {
    final boolean requireEmail;
    final Support.EnableContactUs enableContactUs;

    ApiConfig(Builder builder) {
        requireEmail = builder.requireEmail;
        enableContactUs = builder.enableContactUs;
    }

    public static class Builder {
        private boolean requireEmail;
        private Support.EnableContactUs enableContactUs;

        public Builder setRequireEmail(boolean requireEmail) {
            this.requireEmail = requireEmail;
            return this;
        }

        public Builder setEnableContactUs(Support.EnableContactUs enableContactUs) {
            this.enableContactUs = enableContactUs;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
