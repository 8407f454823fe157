/*
 * Groups a department's id and name with its member users, and offers those members ordered by
 * display name using the default locale's Collator.
 */
package com.misafen.hitbeans.datamodel;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DepartmentContactsModel {
	private String id;
	private String name;
	private ArrayList<UserModel> users;
	private ArrayList<UserModel> sortUsers;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<UserModel> getUsers() {
		if (users == null) {
			users = new ArrayList<UserModel>();
		}
		return users;
	}

	/**
	 * Builds the sorted copy on the first call and caches it, so later changes to users or a new
	 * list from setUsers do not show here. If users is still null on that first call, an empty
	 * list is cached and returned on every later call.
	 */
	public ArrayList<UserModel> sortedUsers() {
		if (sortUsers == null) {
			if (users != null) {
				sortUsers = new ArrayList<UserModel>(users);
				Collections.sort(sortUsers,new UserSortComparator());
			} else {
				sortUsers = new ArrayList<UserModel>();
			}
		}
		return sortUsers;
	}

	public void setUsers(ArrayList<UserModel> users) {
		this.users = users;
	}

	private class UserSortComparator implements Comparator<UserModel> {
		private Collator collator = Collator.getInstance();

		@Override
		public int compare(UserModel lhs, UserModel rhs) {
			String name1 = lhs.getDisplayName();
			String name2 = rhs.getDisplayName();
			CollationKey key1 = collator.getCollationKey(name1.toString());
			CollationKey key2 = collator.getCollationKey(name2.toString());
			return key1.compareTo(key2);
		}
	}
}
