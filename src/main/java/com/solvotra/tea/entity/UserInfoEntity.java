package com.solvotra.tea.entity;

/**
 * The logged-in user. sex: 1 male, 2 female, 9 undisclosed.
 */
public class UserInfoEntity {
    public static class Info {
        public String user_name;
        public String other_name;
        public String avatar;
        public String birthday;
        public int sex;
    }

    public Info info;
}
