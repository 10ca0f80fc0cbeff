/*
 * A read-only result of the profile request: the user's id and type, the identity types, and a
 * list of profiles that each hold an item and its weighted groups.
 */
package com.altetra.dmp;

import java.util.List;

/**
 * A user's profile as the profile endpoint returns it.
 */
public final class User {

    public final String id;
    public final String type;
    public final List<Profile> profiles;
    public final List<String> identityTypes;

    /**
     * Only this package can construct it, and the lists are stored as passed.
     */
    User(String id, String type, List<Profile> profiles, List<String> identityTypes) {
        this.id = id;
        this.type = type;
        this.profiles = profiles;
        this.identityTypes = identityTypes;
    }

    /**
     * One profile entry, such as item "mad" with its groups.
     */
    public static final class Profile {
        public final List<Group> groups;
        public final String item;

        Profile(List<Group> groups, String item) {
            this.groups = groups;
            this.item = item;
        }
    }

    /**
     * A group such as "food" with a count of 3 and a weight of 0.3.
     */
    public static final class Group {
        public final int count;
        public final String group;
        public final double weight;

        Group(int count, String group, double weight) {
            this.count = count;
            this.group = group;
            this.weight = weight;
        }
    }
}
