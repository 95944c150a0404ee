// Signing helper of the seal wrapper (called by DallaVexUtil.addSealNew):
// a detached PKCS#7 (CMS SignedData) signature made with Bouncy Castle's bcpkix.
package dallaVex;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

public class CertUtil {

	/**
	 * 用 ks 中第一个私钥（口令 pwd）对 data 做 SHA256withRSA 的分离式 PKCS#7 签名，含证书链，返回 DER 编码
	 */
	public static byte[] signP7Bytes(byte[] data, KeyStore ks, String pwd) throws Exception {
		String alias = null;
		// Takes the first alias that is a key entry, in the order the KeyStore enumerates them;
		// certificate-only entries are passed over.
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
			String a = e.nextElement();
			if (ks.isKeyEntry(a)) {
				alias = a;
				break;
			}
		}
		// The same password unlocks the private key entry.
		PrivateKey key = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
		Certificate[] chain = ks.getCertificateChain(alias);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		// chain[0], the certificate of the chosen key, identifies the signer, and the signed
		// attributes carry a SHA-256 digest of data.
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), (X509Certificate) chain[0]));
		// The whole chain goes into the certificates field, so a verifier can build the path from
		// the signature alone.
		gen.addCertificates(new JcaCertStore(Arrays.asList(chain)));
		// false leaves the content out of the structure, so a verifier must supply the same data
		// bytes separately.
		return gen.generate(new CMSProcessableByteArray(data), false).getEncoded();
	}
}
