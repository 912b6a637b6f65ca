/*
 * Checks the draft round trip through Utils. With nothing saved, hasDraft is false and getDraft
 * still returns an empty Draft. The draft's fields, its tags and its images come back from
 * storage, with the images in the order they were saved, and a second save replaces the draft.
 * removeAllDraftImage drops only the images, while clearDraft drops both the draft and the images.
 */
package com.solnonor.in.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnonor.in.AppTest;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.DraftImage;

import org.junit.Test;

public class UtilsTest extends AppTest {

	@Test
	public void draftIsSavedRestoredAndCleared() {
		assertFalse(Utils.hasDraft(context()));
		Draft draft = Utils.getDraft(context());
		assertTrue(draft.tags.isEmpty());
		draft.shopname = "面馆";
		PostTag tag = new PostTag();
		tag.content = "￥12";
		tag.type = PostTag.PRICE;
		draft.tags.add(tag);
		Utils.saveDraft(context(), draft);
		// Both images are saved with -1 and read back in saving order, at indexes 0 and 1.
		Utils.saveDraftImage(context(), image("/a.jpg"), -1);
		Utils.saveDraftImage(context(), image("/b.jpg"), -1);

		assertTrue(Utils.hasDraft(context()));
		Draft restored = Utils.getDraft(context());
		assertEquals("面馆", restored.shopname);
		assertEquals("￥12", restored.tags.get(0).content);
		assertEquals("/a.jpg", Utils.getDraftImages(context()).get(0).originpic);
		assertEquals("/b.jpg", Utils.getDraftImages(context()).get(1).originpic);
		restored.shopname = "粉店";
		Utils.saveDraft(context(), restored);
		assertEquals("粉店", Utils.getDraft(context()).shopname);

		Utils.removeAllDraftImage(context());
		assertTrue(Utils.getDraftImages(context()).isEmpty());
		// An image is saved again after the removal, so the next step shows that clearDraft also
		// empties the images.
		Utils.saveDraftImage(context(), image("/c.jpg"), -1);
		Utils.clearDraft(context());
		assertFalse(Utils.hasDraft(context()));
		assertTrue(Utils.getDraftImages(context()).isEmpty());
		// After clearing, getDraft still returns a Draft rather than null, with shopname unset.
		assertNull(Utils.getDraft(context()).shopname);
	}

	private static DraftImage image(String path) {
		DraftImage image = new DraftImage();
		image.originpic = path;
		return image;
	}
}
