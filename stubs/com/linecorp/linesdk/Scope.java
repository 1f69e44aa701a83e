// Stand-in for the LINE SDK's login scopes: the one scope the app asks for.
package com.linecorp.linesdk;

public enum Scope {
    PROFILE
}
