/*
 * Checks CertUtil.signP7Bytes with a key made on the spot: a fresh RSA pair and a self-signed
 * certificate go into an in-memory PKCS#12 keystore under alias seal. The signature is then parsed
 * with Bouncy Castle. It must be detached, carry the certificate and verify over the data, and it
 * must be rejected over other data.
 */
package dallaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

public class CertUtilTest {

	@Test
	public void signsDetachedPkcs7ThatVerifiesWithTheKeysCertificate() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=印章测试");
		// The certificate is valid from 60000 ms (one minute) before now until 86400000 ms (24
		// hours) after, and its subject is also its issuer.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
				name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		KeyStore ks = KeyStore.getInstance("pkcs12");
		// A KeyStore must be loaded before entries can be set; a null stream and password give an
		// empty store.
		ks.load(null, null);
		ks.setKeyEntry("seal", kp.getPrivate(), "123456".toCharArray(), new Certificate[] { cert });

		byte[] data = "pdf sign data".getBytes(StandardCharsets.UTF_8);
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), CertUtil.signP7Bytes(data, ks, "123456"));
		// Parsing the signature alone yields no signed content, which shows it is detached; that
		// is why the line above supplies the data separately.
		assertNull(new CMSSignedData(CertUtil.signP7Bytes(data, ks, "123456")).getSignedContent());
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertEquals(name, holder.getSubject());
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

		CMSSignedData tampered = new CMSSignedData(new CMSProcessableByteArray("other data".getBytes(StandardCharsets.UTF_8)),
				signed.getEncoded());
		try {
			tampered.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
			// Reaching this line means verify returned instead of throwing the digest mismatch
			// expected when the recomputed digest of other data differs.
			fail("verified other data");
		} catch (CMSSignerDigestMismatchException expected) {
		}
	}
}
