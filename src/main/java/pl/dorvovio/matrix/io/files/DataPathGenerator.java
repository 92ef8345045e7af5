/*
 * Builds and creates per-user storage directories under the current activity's internal files
 * directory. Both public methods take the activity from ActivityMediator and return null when
 * there is none. They append "/Matrix", a "/User_<name>" segment for the current account, an
 * optional section segment and the caller's path, then call mkdirs. For example, user name u1, a
 * section named S and path "img" give <filesDir>/Matrix/User_u1/S/img.
 */
package pl.dorvovio.matrix.io.files;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class DataPathGenerator {

	private static final String rootApplicationCatalog = "/Matrix";

	public static File generateDirectoryLocation(String path) {
		File directoryToSave = null;
		Activity activity = ActivityMediator.getInstance().getActivity();
		if (activity == null) {
			return null;
		}

		File baseLocation = activity.getFilesDir();

		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(rootApplicationCatalog);
		pathBuilder.append(generateUserSegment(activity));
		if (path != null) {
			pathBuilder.append(generateSegment(path));
		}
		directoryToSave = new File(baseLocation, pathBuilder.toString());
		// The File is returned whether or not mkdirs created anything, for example when the
		// directory already exists.
		directoryToSave.mkdirs();
		return directoryToSave;
	}

	public static File generateDirectoryLocation(SectionType section, DataType type, String path) {
		File directoryToSave = null;
		Activity activity = ActivityMediator.getInstance().getActivity();
		if (activity == null) {
			return null;
		}

		File baseLocation = activity.getFilesDir();

		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(rootApplicationCatalog);
		pathBuilder.append(generateUserSegment(activity));
		// The SectionType's enum name becomes its own folder between the user segment and the
		// path, so each section's files are kept apart per user.
		pathBuilder.append(generateSectionSegment(section));
		if (path != null) {
			pathBuilder.append(generateSegment(path));
		}
		directoryToSave = new File(baseLocation, pathBuilder.toString());
		directoryToSave.mkdirs();
		return directoryToSave;

	}

	/**
	 * The segment is "/User_" followed by the current user's name as is, so user u1 yields
	 * "/User_u1".
	 */
	private static String generateUserSegment(Context context) {
		AppUser user = AccountsService.getCurrentUser();
		StringBuilder builder = new StringBuilder();
		builder.append("/User_").append(user.getName());
		return builder.toString();
	}

	private static String generateSectionSegment(SectionType sectiontype) {
		return generateSegment(sectiontype.name());
	}

	/**
	 * Yields "/image" or "/data" for the two DataType values.
	 */
	private static String generateSectionSegment(DataType type) {
		return generateSegment(type.name());
	}

	/**
	 * Only a single leading slash is added and the text is not checked, so a path like "a/b" adds
	 * two directory levels.
	 */
	private static String generateSegment(String segment) {
		StringBuilder builder = new StringBuilder();
		builder.append("/").append(segment);
		return builder.toString();
	}
}
