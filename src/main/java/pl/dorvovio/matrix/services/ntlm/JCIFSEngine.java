/*
 * Turns the two client steps of an NTLM handshake into Base64 text for HttpClient.
 * generateType1Msg builds the opening message from fixed flags. generateType3Msg decodes the
 * server's challenge, derives the answer's flags from it and builds the authenticate message from
 * the credentials. No state is kept, so the only order is the handshake's own: the challenge
 * passed in is the one the server sent back.
 */
package pl.dorvovio.matrix.services.ntlm;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * NTLM messages for Apache HttpClient's NTLMScheme, built by jcifs: the negotiate (type 1) message
 * and the authenticate (type 3) answer to the server's challenge (type 2).
 */
public final class JCIFSEngine implements NTLMEngine {

    /**
     * Offered in the opening message: 56- and 128-bit keys, NTLM2 session security, signing, and a
     * request for the server's target name.
     */
    private static final int TYPE_1_FLAGS =
            NtlmFlags.NTLMSSP_NEGOTIATE_56 |
            NtlmFlags.NTLMSSP_NEGOTIATE_128 |
            NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 |
            NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN |
            NtlmFlags.NTLMSSP_REQUEST_TARGET;

    public String generateType1Msg(final String domain, final String workstation)
            throws NTLMEngineException {
        final Type1Message type1Message = new Type1Message(TYPE_1_FLAGS, domain, workstation);
        return Base64.encode(type1Message.toByteArray());
    }

    public String generateType3Msg(final String username, final String password,
            final String domain, final String workstation, final String challenge)
            throws NTLMEngineException {
        Type2Message type2Message;
        try {
            type2Message = new Type2Message(Base64.decode(challenge));
        } catch (final IOException exception) {
            // A challenge jcifs can't parse surfaces as NTLMEngineException, the only checked
            // exception the interface allows.
            throw new NTLMEngineException("Invalid NTLM type 2 message", exception);
        }
        final int type2Flags = type2Message.getFlags();
        // Keeps every flag the server set except the two target-type bits; the XOR with all ones
        // is a bitwise NOT of their union.
        final int type3Flags = type2Flags
                & (0xffffffff ^ (NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER));
        final Type3Message type3Message = new Type3Message(type2Message, password, domain,
                username, workstation, type3Flags);
        return Base64.encode(type3Message.toByteArray());
    }
}
