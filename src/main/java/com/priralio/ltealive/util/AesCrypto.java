package com.priralio.ltealive.util;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 알고리즘을 이용하여 암호화/복호화를 처리한다.
 */
public class AesCrypto {
    /** Logging에 사용되는 TAG */
    private static final String mTAG = "CryptoApi";

    /** 암호화 Key */
    private byte[] key;

    /** 암호화에 사용될 암호화값 */
    private SecretKeySpec keySpec = null;

    /** 암호화 알고리즘 */
    private String algorithm = "AES";

    /** 암호화를 위한 Key를 생성하기 위한 seed값 */
    private String seed = "ubridge.crypto.seed.default";

    /**
     * 암호화에 사용 할 Key를 생성한다.
     * <p>
     * 주언진 암호화 알고리즘에 따라 Key를 생성한다. 사용자가 주어준 특정값을 가것값에 이용하여
     * Key를 생성하게 되면 AES 알고리즘은 해독하기 어렵게 된다. 예를 들어 seed값으로 "hello"라는
     * 값을 사용한 Key를 이용하여 암호화된 암호문은 seed값으로 "hello"를 사용하여야만 해독이 가능하다.
     * 
     * @param seed 암호화 값을 생성하는데 사용되는 시드값
     * @return 암호화 Key값
     */
    public byte[] createKey(String seed) {
        // A null seed keeps the previous seed, which on a fresh instance is the default.
        if (seed != null)
            this.seed = seed;

        try {
            // A 128-bit key from the seed's digest: a seeded SHA1PRNG no longer repeats its output
            // for the same seed (Android 7+), so its keys could not decrypt across instances.
            key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(this.seed.getBytes()), 16);

            // Setting keySpec here lets encryption work without a separate setKey call.
            keySpec = new SecretKeySpec(key, algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * 암호화 Key를 반환한다.
     * 
     * @return 암호화에 사용된 Key
     */
    public byte[] getKey() {
        return key;
    }

    /**
     * 암호화에 사용 할 Key를 설정한다.
     * <p>
     * createKey()에 의해 생성된 Key 값을 암호화 Key로 사용하기 위해 멤버변수 key에 설정한다.
     * 
     * @param key 암호화에 사용 할 Key 값
     */
    public void setKey(byte[] key) {
        // A null key leaves the previous key and keySpec in place.
        if (key == null) {
            Logger.e(Logger.TAG, "key is null!!");
            return;
        }

        this.key = key;

        // A key of any nonzero length is accepted here. A length other than 16, 24 or 32 bytes
        // fails only at cipher init, where it is logged and null is returned.
        keySpec = new SecretKeySpec(this.key, algorithm);
    }

    /**
     * 주어진 byte array를 암호화하여 ByteBuffer로 반환한다.
     * <p>
     * 지정된 암호화 Key를 이용하여 byte array로 된 입력데이터를 암호화한다. keySpec가 생성되어있지
     * 않으면 두개의 연속된 호출을 이용해야한다.
     * <ol>
     * <li>createKey()를 이용하여 Key Seed를 생성</li>
     * <li>getKey()를 이용해서 Key를 획득</li>
     * <li>setKey()를 이용해서 Key를 설정</li>
     * </ol>
     * 설정된 Key가 없으면 null을 반환한다.
     * 
     * @param src 모든 byte array가 입력 될 것이라고 예상하여 처리.
     * @return 암호화된 데이터
     */
    public ByteBuffer encryptData(ByteBuffer src) {
        byte[] temp;

        // The whole backing array is used whatever the position and limit. The buffer must be
        // array-backed and not read-only, and must hold nothing but the data.
        temp = encryptData(src.array());

        ByteBuffer dst = null;
        if(temp != null) {
            dst = ByteBuffer.allocate(temp.length);
            dst.put(temp);
            dst.flip();
        }
        return dst;
    }

    /**
     * 주어진 byte array를 암호화하여 byte array로 반환한다.
     * <p>
     * 지정된 암호화 Key를 이용하여 byte array로 된 입력데이터를 암호화한다. keySpec가 생성되어있지
     * 않으면 두개의 연속된 호출을 이용해야한다.
     * <ol>
     * <li>createKey()를 이용하여 Key Seed를 생성</li>
     * <li>getKey()를 이용해서 Key를 획득</li>
     * <li>setKey()를 이용해서 Key를 설정</li>
     * </ol>
     * 설정된 Key가 없으면 null을 반환한다.
     * 
     * @param src 암호화할 데이터
     * @return 암호화된 데이터
     */
    public byte[] encryptData(byte[] src) {
        byte[] result = null;
        try {
            // The bare "AES" name takes the provider's default mode and padding, so both
            // directions must use this same name. With the usual PKCS5 padding, output grows to
            // the next multiple of 16: 20 bytes become 32, and 16 bytes also become 32.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            result = cipher.doFinal(src);
        } catch (NoSuchAlgorithmException nsae) {
            Logger.e(Logger.TAG, "decryption fail!! (NoSuchAlgorithmException)");
        } catch (NoSuchPaddingException nspe) {
            Logger.e(Logger.TAG, "decryption fail!! (NoSuchPaddingException)");
        } catch (InvalidKeyException ike) {
            Logger.e(Logger.TAG, "decryption fail!! (InvalidKeyException)");
        } catch (IllegalBlockSizeException ibse) {
            Logger.e(Logger.TAG, "decryption fail!! (IllegalBlockSizeException)");
        } catch (BadPaddingException bpe) {
            Logger.e(Logger.TAG, "decryption fail!! (BadPaddingException)");
        }
        return result;
    }

    /**
     * 암호화된 byte arrat를 복호화하여 ByteBuffer로 반환한다.
     * <p>
     * 지정된 암호화 Key를 이용하여 byte array로 된 입력데이터를 복호화한다. keySpec가 생성되어있지
     * 않으면 두개의 연속된 호출을 이용해야한다.
     * <ol>
     * <li>createKey()를 이용하여 Key Seed를 생성</li>
     * <li>getKey()를 이용해서 Key를 획득</li>
     * <li>setKey()를 이용해서 Key를 설정</li>
     * </ol>
     * 설정된 Key가 없으면 null을 반환한다.
     * 
     * @param src 모든 byte array가 입력 될 것이라고 예상하여 처리.
     * @return 복호화된 데이터
     */
    public ByteBuffer decryptData(ByteBuffer src) {
        byte[] temp;

        // As with encryption, the entire backing array is decrypted, so it must hold exactly one
        // ciphertext.
        temp = decryptData(src.array());

        ByteBuffer dst = null;
        if(temp != null) {
            dst = ByteBuffer.allocate(temp.length);
            dst.put(temp);
            dst.flip();
        }
        return dst;
    }

    /**
     * 암호화된 byte array를 복호화하여 byte arrary로 반환한다.
     * <p>
     * 지정된 암호화 Key를 이용하여 byte array로 된 입력데이터를 복호화한다. keySpec가 생성되어있지
     * 않으면 두개의 연속된 호출을 이용해야한다.
     * <ol>
     * <li>createKey()를 이용하여 Key Seed를 생성</li>
     * <li>getKey()를 이용해서 Key를 획득</li>
     * <li>setKey()를 이용해서 Key를 설정</li>
     * </ol>
     * 설정된 Key가 없으면 null을 반환한다.
     * 
     * @param src 복호화할 데이터
     * @return 복호화된 데이터
     */
    public byte[] decryptData(byte[] src) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Input whose length is not a multiple of 16 ends in IllegalBlockSizeException. A
            // wrong key usually ends in BadPaddingException but can pass the padding check and
            // return garbage.
            result = cipher.doFinal(src);
        } catch (NoSuchAlgorithmException nsae) {
            Logger.e(Logger.TAG, "decryption fail!! (NoSuchAlgorithmException)");
        } catch (NoSuchPaddingException nspe) {
            Logger.e(Logger.TAG, "decryption fail!! (NoSuchPaddingException)");
        } catch (InvalidKeyException ike) {
            Logger.e(Logger.TAG, "decryption fail!! (InvalidKeyException)");
        } catch (IllegalBlockSizeException ibse) {
            Logger.e(Logger.TAG, "decryption fail!! (IllegalBlockSizeException)");
        } catch (BadPaddingException bpe) {
            Logger.e(Logger.TAG, "decryption fail!! (BadPaddingException)");
        }
        return result;
    }

    /**
     * SHA-512를 이용하여 주어진 문자열에 대한 Hash값을 반환한다.
     * <p>
     * Hash 값에서 1개의 바이트값을 16진수로 표현한다면 2개의 hex값이 생성된다.
     * 
     * @param str 암호화할 문자열
     * @return Hash 코드
     */
    public String encryptSHA512(String str) {
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA-512");
            // getBytes() uses the platform charset, so non-ASCII input may hash differently across
            // platforms. A null string throws an uncaught NullPointerException.
            sh.update(str.getBytes());
            byte byteData[] = sh.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // A negative byte is sign-extended, so -1 gives "ffffffff"; only the last two
                // characters are kept below.
                String s = Integer.toHexString(new Byte(byteData[i]).byteValue());
                // A small value loses its leading zero, so 0x0a gives "a" and becomes "0a". Each
                // byte yields exactly two characters, and the result is 128 characters long.
                while (s.length() < 2) {
                    s = "0" + s;
                }

                sb.append(s.substring(s.length() - 2));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
