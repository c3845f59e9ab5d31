package come.talkingapps.dataobjects;

import com.ralvinia.core.SingleAnimation;

import java.util.Vector;

/**
 * The animations that one tag can play; MainTalkingActivity picks one of them at random.
 */
public class Animation 
{
	private String animationTag;
	private Vector<SingleAnimation> animationNames=new Vector<SingleAnimation>();

	public String getAnimationTag() {
		return animationTag;
	}

	public void setAnimationTag(String animationTag) {
		this.animationTag = animationTag;
	}

	public Vector<SingleAnimation> getAnimationNames() {
		return animationNames;
	}

	public void addAnimationName(SingleAnimation animation) {
		animationNames.add(animation);
	}
}
