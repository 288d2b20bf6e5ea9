/*
 * Confirms the app is signed by exactly one certificate whose SHA-1 digest equals a 20-byte
 * constant built when the class loads. check() has three stages: fetch the signature, hash its
 * certificate, then compare. It records -100, -101 or -102 for the first stage that fails;
 * otherwise the result stays passed.
 */
package com.baidu.drama.config.checker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class SignatureChecker extends CheckerResult {
    private Context mContext;
    /**
     * Five ints of four bytes each fill the 20-byte buffer in ByteBuffer's default big-endian
     * order. That matches the length of a SHA-1 digest.
     */
    static private byte[] SIGNATURE;

    static {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.putInt(-1814863360);
        buffer.putInt(-1967898864);
        buffer.putInt(2134911447);
        buffer.putInt(-1293893684);
        buffer.putInt(1332165907);
        SIGNATURE = buffer.array();
    }

    private static final String SIGNATURE_ALGORITHM = "SHA-1";
    private static final String X509 = "X509";

    public SignatureChecker(Context context) {

        mContext = context;
    }

    @Override
    public void check() {
        Signature signature = getSignature();
        if (signature == null) {
            setError(-100, "获取签名失败");
            return;
        }

        byte[] sha1 = computeSha1(signature);
        if (sha1 == null) {
            setError(-101, "计算签名SHA1失败");
            return;
        }

        if (!matchesBytes(sha1, SIGNATURE)) {
            setError(-102, "签名不一致");
            return;
        }
    }

    private Signature getSignature() {
        try {
            String pkg = mContext.getPackageName();
            PackageInfo info = mContext.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            // An app with zero or several signers returns null here, which check() reports as
            // -100.
            if (info.signatures.length != 1) {
                return null;
            }
            return info.signatures[0];
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] computeSha1(Signature sig) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance(X509);

            // The raw signature bytes are parsed as an X.509 certificate and re-encoded, so the
            // digest covers the certificate's encoded form.
            Certificate c = cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
            MessageDigest digest = MessageDigest.getInstance(SIGNATURE_ALGORITHM);
            return digest.digest(c.getEncoded());
        } catch (Exception e) {
            // Any parse or algorithm failure yields null, which check() reports as -101.
            return null;
        }
    }

    /**
     * Compares byte by byte. A length mismatch fails immediately, for example a 32-byte digest
     * against the 20-byte constant.
     */
    private boolean matchesBytes(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }

        for (int i = 0, n = a.length; i < n; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }
}
