package com.quavorio.smartlink;

public class LibLock {

    // client app may constraint access to this lib by holding a lock between HTS msgs
    // Default, no Lock held

}
