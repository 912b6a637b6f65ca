package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Stand-in for the "jcc" Chinese-script converter (no registry serves it): it hands the conversion
 * from simplified to traditional characters on to opencc4j, which Maven Central serves.
 */
public class JChineseConvertor {

	private static final JChineseConvertor instance = new JChineseConvertor();

	public static JChineseConvertor getInstance() throws IOException {
		return instance;
	}

	public String s2t(String simplified) {
		return ZhConverterUtil.toTraditional(simplified);
	}
}
