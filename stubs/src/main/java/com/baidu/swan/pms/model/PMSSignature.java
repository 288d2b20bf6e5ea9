// Stand-in for a mini-app package manager record (com.baidu.swan.pms, not served).
package com.baidu.swan.pms.model;

public class PMSSignature {
}
