/* Stand-in for a native library of the engine that has no symbols this project calls. */
