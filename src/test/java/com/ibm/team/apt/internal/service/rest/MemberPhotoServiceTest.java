/*
 * Checks the member photo service. A contributor with a stored photo gets its JPEG bytes, one
 * without a photo gets the default GIF, and a missing or malformed item id fails.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;

/** A member's photo, the default picture, and bad item ids. */
public class MemberPhotoServiceTest {

	private static final String PATH = "service/com.ibm.team.apt.internal.service.rest.IMemberPhotoService";

	@Test
	public void photoDefaultPictureAndBadIds() throws Exception {
		Response photo = TestServer.get(PATH + "?itemId=_sampleContributorAlice");
		assertEquals(200, photo.status);
		assertEquals("image/jpeg", photo.type);
		// The expected bytes are read through relative paths, so the test must run from the
		// project root.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample/alice.jpg")), photo.body);

		Response none = TestServer.get(PATH + "?itemId=_sampleContributorBob00");
		assertEquals(200, none.status);
		assertEquals("image/gif", none.type);
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/icons/obj16/picture_none.gif")), none.body);

		// A missing itemId and a malformed one both give 400; a well-formed id that names no
		// contributor gives 500.
		assertEquals(400, TestServer.get(PATH).status);
		assertEquals(400, TestServer.get(PATH + "?itemId=not-an-id").status);
		assertEquals(500, TestServer.get(PATH + "?itemId=_sampleContributorNone0").status);
	}
}
