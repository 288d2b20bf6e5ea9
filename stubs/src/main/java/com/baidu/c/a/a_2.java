// Stand-in for the mini-app engine's pay result callback (not served), under the name the app
// uses: told a pay flow's status code and its message or params.
package com.baidu.c.a;

public interface a_2 {
    void v(int statusCode, String params);
}
