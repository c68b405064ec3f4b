/*
 * The contract every user store meets. StorageSchema picks stores by storageVersion() and by
 * whether findUser(storageId) finds a user, and it treats an updateUser result of -1 as not found.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.List;

interface UserStorage {
    DSSUser findUser(String storageId);

    boolean delete(String storageId);

    List<DSSUser> loadUsers();

    int registerUser(DSSUser dssUser, String name, String key);

    int storageVersion();

    int updateUser(DSSUser dssUser);
}
