package come.talkingapps.dataobjects;

import com.ralvinia.core.SingleAnimation;

import java.util.Vector;

/**
 * The animations that one tag can play; MainTalkingActivity picks one of them at random.
 */
public class Animation 
{
	private String animationTag;
	private Vector<SingleAnimation> animations=new Vector<SingleAnimation>();

	public String getAnimationTag() {
		return animationTag;
	}

	public void setAnimationTag(String animationTag) {
		this.animationTag = animationTag;
	}

	public Vector<SingleAnimation> getAnimations() {
		return animations;
	}

	public void addAnimation(SingleAnimation animation) {
		animations.add(animation);
	}
}
