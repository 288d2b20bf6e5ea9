/*
 * Integer ids of Android string resources, grouped in StringIds. SchemeUtils.getErrorMessage
 * resolves the united_scheme_err_message ids through Context.getString to fill a response's
 * message. As compile-time constants, their values are inlined into the code that uses them, so
 * that code must be rebuilt if they change.
 */
package com.baidu.searchbox.h.resource;

public final class ResourceIds {

    public static final class StringIds {

        public final static int activity_not_found = 2131361982;

        public final static int app_name = 2131362227;

        public final static int united_scheme_err_message_action_acl_check_fail = 2131362989;

        public final static int united_scheme_err_message_action_allow_close = 2131362990;

        public final static int united_scheme_err_message_action_notfound = 2131362991;

        public final static int united_scheme_err_message_action_sec_check_fail = 2131362992;

        public final static int united_scheme_err_message_module_notfound = 2131362993;

        public final static int united_scheme_err_message_not_support = 2131362994;

        public final static int united_scheme_err_message_ok = 2131362995;

        public final static int united_scheme_err_message_params_parse_fail = 2131362996;

        public final static int united_scheme_err_message_parse_fail = 2131362997;
    }
}
