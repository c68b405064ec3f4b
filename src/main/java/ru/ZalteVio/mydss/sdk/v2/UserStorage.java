package ru.zaltevio.mydss.sdk.v2;

import java.util.List;

/**
 * Per-version store of DSSUser records; storageVersion picks which store a user belongs to.
 */
interface UserStorage {
    DSSUser findUser(String str);

    boolean delete(String str);

    List<DSSUser> loadUsers();

    int registerUser(DSSUser dSSUser, String str, String str2);

    int storageVersion();

    int updateUser(DSSUser dSSUser);
}
